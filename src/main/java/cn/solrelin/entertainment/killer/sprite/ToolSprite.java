/*
 * Draws a tool bitmap either in a grid cell or under the finger, depending on isMoving. While
 * dragging, fX and fY are pixels; otherwise they are a cell column and row. Both start at -1, and
 * nothing is drawn until show is set.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class ToolSprite {
	/** 道具序号 */
	public int index;
	public Bitmap bmp;

	private float pixfX; // 绘图左边定位X
	private float pixfY; // 绘图左边定位Y

	public float fX;
	public float fY;

	private GameView gameView;

	// 是否是当前正在拖动的
	public boolean isMoving;

	// 标志自己位于哪个位置
	public int mapIndex;

	public boolean show;

	public ToolSprite(GameView gameView, int index) {

		this.gameView = gameView;

		// -1 means the tool has not been placed in any cell yet.
		this.fX = -1;
		this.fY = -1;

		this.index = index;

		this.bmp = gameView.gameAct.bmpTool2;

		this.isMoving = false;
	}

	/** 绘制道具，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (this.show) {
			// 正在拖动时fX、fY是手指的像素坐标，让图片中心跟随手指
			if (this.isMoving) {
				// A finger at x = 300 with STOCK 80 gives 260, which puts the bitmap's centre
				// under the finger.
				pixfX = this.fX - Constant.STOCK / 2;
				pixfY = this.fY - Constant.STOCK / 2;

			} else {
				pixfX = this.gameView.gridtoleft + this.fX * Constant.STOCK;
				pixfY = this.gameView.gridtotop + this.fY * Constant.STOCK;

			}

			canvas.drawBitmap(bmp, this.pixfX, this.pixfY, null);
		}
	}

}
