/*
 * Places and draws two buttons, delete and change direction, above the top edge of a grid cell for
 * the tool numbered index. setBtnRect turns the cell's column and row into pixel positions and
 * also fills the public touch rectangles. Until it runs, both rectangles are empty and the draw
 * positions are zero. draw shows both buttons only while btnShow is set.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class ToolBtnSprite {
	// 道具按钮
	public Bitmap bmpToolBtnDel; // 删除；
	public Bitmap bmpToolBtnChange; // 换方向；

	// 道具按钮区域矩形
	public Rect toolBtnDelRect; // 删除;
	public Rect toolBtnChangeRect; // 换方向；

	private float delLeft;
	private float delTop;
	private float changeLeft;
	private float changeTop;

	private GameView gameView;

	public boolean btnShow; // 是否显示道具按钮
	public int index; // 是哪一个道具的按钮

	public ToolBtnSprite(GameView gameView, int index) {

		this.gameView = gameView;
		this.index = index;
		this.toolBtnDelRect = new Rect();
		this.toolBtnChangeRect = new Rect();
		this.bmpToolBtnDel = gameView.gameAct.bmpToolBtnDel;
		this.bmpToolBtnChange = gameView.gameAct.bmpToolBtnChange;
	}

	public void draw(Canvas canvas) {

		if (btnShow) {
			canvas.drawBitmap(this.bmpToolBtnDel, this.delLeft, this.delTop,
					null);
			canvas.drawBitmap(this.bmpToolBtnChange, this.changeLeft,
					this.changeTop, null);
		}
	}

	// 根据格子坐标计算两个按钮的位置和区域，按钮位于格子上方
	public void setBtnRect(float fX, float fY) {
		// 删除道具;
		this.delLeft = this.gameView.gridtoleft + Constant.STOCK * fX
				- this.gameView.gameAct.bmpToolBtnDel.getWidth() / 2;
		this.delTop = this.gameView.gridtotop + Constant.STOCK * fY
				- this.bmpToolBtnDel.getHeight();
		float delRight = this.delLeft + this.bmpToolBtnDel.getWidth();
		float delBottom = this.delTop + this.bmpToolBtnDel.getHeight();
		// The int casts truncate the values, so a left of 10.7 becomes 10.
		toolBtnDelRect
				.set((int) this.delLeft, (int) this.delTop, (int) delRight,
						(int) delBottom);

		// 换方向道具；
		this.changeLeft = this.gameView.gridtoleft + Constant.STOCK * fX
				+ Constant.STOCK - this.bmpToolBtnChange.getWidth() / 2;
		this.changeTop = this.gameView.gridtotop + Constant.STOCK * fY
				- this.bmpToolBtnChange.getHeight();
		float changeRight = this.changeLeft + this.bmpToolBtnChange.getWidth();
		float changeBottom = this.changeTop + this.bmpToolBtnChange.getHeight();
		toolBtnChangeRect.set((int) this.changeLeft, (int) this.changeTop,
				(int) changeRight, (int) changeBottom);
	}
}
