/*
 * Plays a random-length run of dot images, then jumps to a random spot inside the grid and plays
 * again. The image set depends on GameActivity.scene: in scene 0 the lower half of indexes use
 * bmpDots01 and the rest bmpDots02.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.view.GameView;

import java.util.Random;

/**
 * 不同关卡的点点图案
 */
public class DotSprite {

	private Bitmap[] bmp;
	private GameView gameView;
	private int len;
	public float fX;
	public float fY;
	private Random random;
	private int frame;
	private int frameLimit;

	public DotSprite(GameView gameView, int index) {
		this.gameView = gameView;
		if (GameActivity.scene == 0) {
			if (index < gameView.dotsCount / 2) {
				bmp = gameView.gameAct.bmpDots01;
			} else {
				bmp = gameView.gameAct.bmpDots02;
			}
		} else if (GameActivity.scene == 1) {
			bmp = gameView.gameAct.bmpDots1;
		}
		len = bmp.length;
		random = new Random();
		frame = 0;
		frameLimit = random.nextInt(len);
	}

	public void draw(Canvas canvas) {
		// Each image shows for 6 calls, e.g. frameLimit 3 plays images 0 to 2 over 18 calls, and
		// frameLimit 0 relocates on every call.
		if ((frame / 6) < frameLimit) {
			canvas.drawBitmap(bmp[frame++ / 6], fX, fY, null);
		} else {
			// 随机换一个位置重新播放
			fX = gameView.gridtoleft + random.nextInt((int)gameView.gridWidth);
			fY = gameView.gridtotop + random.nextInt((int)gameView.gridHeight);
			frame = 0;
			frameLimit = random.nextInt(len);
			canvas.drawBitmap(bmp[frame++ / 6], fX, fY, null);
		}
	}
}
