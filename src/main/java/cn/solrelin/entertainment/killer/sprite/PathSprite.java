/*
 * Holds one path tile bitmap for a grid cell. setPosition resets the matrix to the cell's top-left
 * pixel, and rotateSprite then adds a turn about the cell centre. Calling setPosition again
 * discards earlier rotations, so rotations must come after positioning.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class PathSprite {
	private Matrix matrix;

	public Bitmap bmp;

	public int iPx;
	public int iPy;

	public boolean isArrow;

	// 传闸门还有没有穿过去
	public boolean bChuanyueEnter;

	public boolean bShowshen;

	private GameView gameView;

	// 当前方向
	public int currentDirection;

	public PathSprite(GameView gameView) {
		this.gameView = gameView;
		this.matrix = new Matrix();
	}

	public void draw(Canvas canvas) {
		// While bmp is null the cell draws nothing.
		if (bmp != null) {
			canvas.drawBitmap(bmp, matrix, null);
		}

	}

	public void setPosition(int iPx, int iPy) {
		this.iPx = iPx;
		this.iPy = iPy;

		this.matrix.setTranslate(this.gameView.gridtoleft + Constant.STOCK
				* iPx, this.gameView.gridtotop + Constant.STOCK * iPy);
	}

	// 旋转精灵
	public void rotateSprite(float degrees) {
		// The pivot is the cell centre, built from the column and row stored by the last
		// setPosition call.
		matrix.postRotate(degrees, this.gameView.gridtoleft + this.iPx
				* Constant.STOCK + Constant.STOCK / 2, this.gameView.gridtotop
				+ this.iPy * Constant.STOCK + Constant.STOCK / 2);
	}

}
