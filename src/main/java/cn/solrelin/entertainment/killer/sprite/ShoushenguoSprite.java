/*
 * Loops a frame set passed in by the caller at a fixed point while bShow is set, holding each
 * frame for three draws; the counter pauses while the sprite is hidden.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ShoushenguoSprite {
	private Bitmap[] bmp;
	private float fX;
	private float fY;

	public int len;
	private int drawSpeed;
	private int i;

	public boolean bShow;

	public ShoushenguoSprite(Bitmap[] bmp, float fX, float fY) {
		// 初始化实例
		this.fX = fX;
		this.fY = fY;
		this.bmp = bmp;
		this.len = this.bmp.length;
		this.bShow = true;
		this.i = 0;
		this.drawSpeed = 3;
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {
		if (bShow) {
			canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed % this.len],
					this.fX, this.fY, null);
		}
	}

}
