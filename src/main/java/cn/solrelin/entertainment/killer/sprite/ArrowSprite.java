/*
 * Draws one bitmap moved to its position and rotated about a point half of Constant.STOCK in from
 * that top-left corner.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.killer.util.Constant;

public class ArrowSprite {
	// 坐标
	public float fX, fY;
	// 角度
	public float degree;

	private Bitmap bmp;
	private Matrix matrix;

	public ArrowSprite(Bitmap bmp, float x, float y, float degrees) {
		fX = x;
		fY = y;
		this.bmp = bmp;
		// The matrix is built only here, so later writes to the public fields do not move or turn
		// the drawn bitmap.
		matrix = new Matrix();
		matrix.setTranslate(fX, fY);
		matrix.postRotate(degrees, fX + Constant.STOCK / 2.0F, fY + Constant.STOCK / 2.0F);
	}

	public void draw(Canvas canvas) {
		// 按照矩阵的规则进行旋转画面
		canvas.drawBitmap(bmp, matrix, null);
	}
}
