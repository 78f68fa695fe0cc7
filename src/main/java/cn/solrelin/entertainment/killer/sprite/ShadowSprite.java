/*
 * Darkens one grid cell with a half-transparent black square while isPressed is set. setTouchState
 * supplies the cell's column and row rather than pixels, and draw scales them by Constant.STOCK
 * from the grid offsets.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class ShadowSprite {
	private Paint paint;

	public boolean isPressed;

	private GameView gameView;

	// 在格子中的坐标
	private float fX;
	private float fY;

	public ShadowSprite(GameView gameView) {
		// 初始化实例
		this.gameView = gameView;

		this.paint = new Paint();
		this.paint.setColor(Color.BLACK);
		// An alpha of 128 out of 255 makes the square roughly half transparent.
		this.paint.setAlpha(128);
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (this.isPressed) {
			// With fX = 2, the square spans from gridtoleft + 2*STOCK to gridtoleft + 3*STOCK,
			// which covers exactly one cell.
			canvas.drawRect(this.gameView.gridtoleft + this.fX
					* Constant.STOCK, this.gameView.gridtotop + this.fY
					* Constant.STOCK, this.gameView.gridtoleft + this.fX
					* Constant.STOCK + Constant.STOCK, this.gameView.gridtotop
					+ this.fY * Constant.STOCK + Constant.STOCK, this.paint);

		}

	}

	// 接受父亲传进来的值
	public void setTouchState(float fX, float fY, boolean isPressed) {

		this.fX = fX;
		this.fY = fY;
		this.isPressed = isPressed;

	}
}
