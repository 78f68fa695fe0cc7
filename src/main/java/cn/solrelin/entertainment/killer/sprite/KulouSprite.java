/*
 * Loops the target frames at a position 25 density-scaled pixels above fY, for as long as bShow is
 * set. HuodanSprite clears bShow when a projectile with the same index hits.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class KulouSprite {
	private Bitmap[] bmp;
	public float fX;
	public float fY;

	public int len;
	private int drawSpeed;
	private int i;

	public boolean bShow;

	public int index;

	public KulouSprite(GameView gameView, float fX, float fY) {
		// 初始化实例
		this.fX = fX;
		this.fY = fY;
		this.bmp = gameView.gameAct.bmpKulou;
		this.len = this.bmp.length;
		this.i = 0;
		this.bShow = true;
		this.drawSpeed = 3;
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {
		if (bShow) {
			// i / 3 % len advances one frame every third draw and then wraps around.
			canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed % this.len],
					this.fX, this.fY - 25 * Constant.DENSITY_LOCAL, null);
		}
	}

}
