/*
 * Plays the bmpBossKill frames once, one per draw, near the top right of the background while
 * bShow is set, then clears bShow.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class BossKillSprite {
	// 坐标
	private float fX, fY;
	// 位图
	private Bitmap[] bmp;
	// 长度
	private int len;
	// 是否显示
	public boolean bShow;
	// 索引
	private int i;
	// 绘制速度
	private int drawSpeed;

	public BossKillSprite(GameView gameView) {
		fX = gameView.gameAct.bmpBg.getWidth() - 140 * Constant.DENSITY_LOCAL;
		fY = 120 * Constant.DENSITY_LOCAL;
		bmp = gameView.gameAct.bmpBossKill;
		len = bmp.length;
		bShow = false;
		i = 0;
		drawSpeed = 1;
	}

	public void draw(Canvas canvas) {
		if (bShow) {
			// Because i is never reset, the sequence runs only once per instance; setting bShow
			// again is cleared on the next draw.
			if (i / drawSpeed < len) {
				canvas.drawBitmap(bmp[i++ / drawSpeed], fX, fY, null);
			} else {
				bShow = false;
			}
		}
	}
}
