/*
 * Draws one bitmap at a fixed point, rotated about a cell-sized centre. The matrix is rebuilt on
 * every draw, so a change to degrees shows up on the next frame.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.killer.util.Constant;

public class StaticSprite {
	private Bitmap bmp; // 图片
	private float fX; // 左边定位X
	private float fY; // 左边定位Y
	private Matrix matrix;

	public float degrees;

	public StaticSprite(Bitmap bmp, float fX, float fY) {
		// 初始化实例
		this.fX = fX;
		this.fY = fY;
		this.bmp = bmp;
		this.matrix = new Matrix();
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {
		matrix.setTranslate(this.fX, this.fY);
		// Dividing by 2.f keeps the pivot exact even when STOCK is an odd integer.
		matrix.postRotate(this.degrees,this.fX+Constant.STOCK/2.f, this.fY+Constant.STOCK/2.f);
		canvas.drawBitmap(bmp, matrix, null);
	}

}
