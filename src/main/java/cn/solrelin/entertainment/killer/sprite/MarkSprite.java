/*
 * Draws a single mark bitmap while bIsShowMark is set, half a cell to the right of and half a cell
 * above the point fX, fY supplied by callers.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class MarkSprite {
	private Bitmap bmpMark;

	public boolean bIsShowMark;

	public float fX;
	public float fY;

	public MarkSprite(GameView gameView) {
		// 初始化实例
		this.bmpMark = gameView.gameAct.bmpMark;
		this.bIsShowMark = false;
	}

	/** 绘制标记，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {
		if (this.bIsShowMark) {
			canvas.drawBitmap(this.bmpMark, this.fX + Constant.STOCK / 2,
					this.fY - Constant.STOCK / 2, null);
		}
	}
}
