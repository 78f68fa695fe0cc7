/*
 * Draws one fixed bitmap through a Matrix that starts as a translation to (fX, fY). Each
 * rotateSprite call adds a further rotation on top of the previous ones, so the turns add up
 * across calls.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class FixedToolSprite {
	private Bitmap bmp;
	private Matrix matrix;

	public float fX;
	public float fY;

	public FixedToolSprite(GameView gameView, Bitmap bmp, float fX, float fY) {
		// 初始化实例
		this.fX = fX;
		this.fY = fY;
		this.bmp = bmp;
		this.matrix = new Matrix();
		this.matrix.setTranslate(this.fX, this.fY);
	}

	/** 绘制道具，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bmp, matrix, null);
	}
	
	//旋转精灵
	public void rotateSprite(){
		// Turns a quarter turn about the cell centre, which is fX and fY plus half of
		// Constant.STOCK; four calls bring the bitmap back to its starting angle.
		matrix.postRotate(90, this.fX+Constant.STOCK/2, this.fY+Constant.STOCK/2);
	}
}
