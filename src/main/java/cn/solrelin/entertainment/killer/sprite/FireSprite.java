/*
 * Shows a fire effect on one grid cell: onFire places and starts it, and draw, called per frame,
 * draws a base image plus a second one raised by 10 DENSITY_LOCAL every 3 calls until it is over
 * 100 px up.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

/**
 * 小鸟走入火之后的点火
 */
public class FireSprite {

	private GameView gameView;
	public boolean isOnfire;
	private int drawSpeed;
	private int frame;
	private float fX;
	private float fY;
	private float fYstart;
	private float fYstep;

	public FireSprite(GameView gameView) {
		this.gameView = gameView;
		isOnfire = false;
		drawSpeed = 3;
		frame = 0;
		fYstep = 10 * Constant.DENSITY_LOCAL;
		fYstart = 0;
	}

	public void draw(Canvas canvas) {
		if (isOnfire) {
			canvas.drawBitmap(gameView.gameAct.bmpOnFire1, fX, fY, null);
			canvas.drawBitmap(gameView.gameAct.bmpOnFire2, fX, fY - fYstart, null);
			if (frame++ % drawSpeed == 0) {
				// 每drawSpeed帧火焰上升一次
				fYstart += fYstep;
			}
			// 100 is in raw pixels, not scaled by density; at density 1 the eleventh rise passes
			// it.
			if (fYstart > 100) {
				isOnfire = false;
			}
		}
	}

	public void onFire(int px, int py) {
		fX = Constant.STOCK * px + gameView.gridtoleft + 10 * Constant.DENSITY_LOCAL;
		fY = Constant.STOCK * py + gameView.gridtotop;
		fYstart = 0;
		isOnfire = true;
	}

}
