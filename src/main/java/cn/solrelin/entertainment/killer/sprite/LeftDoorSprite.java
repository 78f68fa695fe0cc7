/*
 * While bOpen is set, plays the door-opening frames once and then holds the last one. When bOpen
 * is cleared, it steps back down toward the first frame and sets bClosed on arrival. bOpenSound
 * flips each way, so the open sound plays on the first open draw and the close sound plays on the
 * first draw after closing.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.util.SoundManager;

public class LeftDoorSprite {
	private Bitmap[] bmp;
	private float fX;
	private float fY;

	public boolean bClosed;
	public boolean bOpen;
	public int len;

	private int i; // 门开
	private int j; // 门关
	private int drawSpeed; // 绘制速度

	private boolean bOpenSound;

	public LeftDoorSprite(GameActivity gameAct, float fX, float fY) {
		// 初始化实例
		this.fX = fX;
		this.fY = fY;

		this.drawSpeed = 3;

		// 加载帧图
		this.bmp = gameAct.bmpLeftDoor;

		this.len = this.bmp.length;

		this.i = 0;
		// For 5 frames, j starts at 12, so closing shows bmp[4], and at j = 2 it reaches bmp[0]
		// and marks the door closed.
		this.j = (this.len - 1) * this.drawSpeed;
		this.bOpen = true;
		this.bClosed = false;

		this.bOpenSound = true;
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (this.bOpen) {
			if (this.bOpenSound) {
				SoundManager.getInstance().playSound(SoundManager.OPENDOOR);
				this.bOpenSound = false;
			}

			// i stops growing once i / 3 reaches len (15 for 5 frames), and from then on the last
			// frame is held.
			if (this.i / this.drawSpeed < this.len) {
				canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed], this.fX,
						this.fY, null);
			} else {
				canvas.drawBitmap(this.bmp[this.len - 1], this.fX, this.fY,
						null);
			}
		} else {

			if (!this.bOpenSound) {
				SoundManager.getInstance().playSound(SoundManager.CLOSEDOOR);
				this.bOpenSound = true;
			}

			// Neither i nor j is reset anywhere here, so each pass plays only once per sprite.
			if (this.j / this.drawSpeed > 0) {
				canvas.drawBitmap(this.bmp[this.j-- / this.drawSpeed], this.fX,
						this.fY, null);
			} else {
				// 门已经关了
				this.bClosed = true;
				canvas.drawBitmap(this.bmp[0], this.fX, this.fY, null);
			}
		}
	}
}
