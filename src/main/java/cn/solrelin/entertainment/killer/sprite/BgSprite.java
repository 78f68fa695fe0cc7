/*
 * Loops the game activity's bmpBg2 frames at the canvas origin, showing each frame for three draw
 * calls.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.view.GameView;

public class BgSprite {
	// 索引
	int i;
	// 绘制速度
	private int drawSpeed;
	// 位图数组
	private Bitmap[] arrBmp;
	// 长度
	int len;

	public BgSprite(GameView gameView) {
		i = 0;
		drawSpeed = 3;
		arrBmp = gameView.gameAct.bmpBg2;
		len = arrBmp.length;
	}

	public void draw(Canvas canvas) {
		// 循环绘制背景帧
		canvas.drawBitmap(arrBmp[i++ / drawSpeed % len], 0, 0, null);
	}
}
