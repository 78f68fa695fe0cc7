/*
 * Plays a splash animation once per fallInWater call. That call sets the position, rewinds the
 * counter and re-arms the sound. draw then shows each frame for three draws and plays the sound on
 * the first one.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.SoundManager;

public class ShuiHuaSprite {
	private Bitmap[] bmp; // 水花图片
	public float fX; // 水花左边定位X
	public float fY; // 水花左边定位Y

	private int len;
	private int drawSpeed;
	private int i;

	public boolean bFallInWater = false; // 是否掉落在水中

	private boolean bLuoshuiSound; // 是否播放落水声音

	public ShuiHuaSprite(Bitmap[] bmp) {
		// 初始化实例
		this.bmp = bmp;
		this.len = this.bmp.length;
		this.bLuoshuiSound = true;
		this.i = 0;
		this.drawSpeed = 3;
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {
		// After the last frame, when i / 3 equals len, the else branch clears bFallInWater. Later
		// draws do nothing until fallInWater is called again.
		if (this.bFallInWater && this.i / this.drawSpeed < this.len) {
			if (this.bLuoshuiSound) {
				SoundManager.getInstance().playSound(SoundManager.LUOSHUI);
				this.bLuoshuiSound = false;
			}

			canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed], this.fX,
					this.fY, null);
		} else {
			this.bFallInWater = false;
		}
	}

	// 在指定位置开始播放水花动画
	public void fallInWater(float startfX, float startfY) {
		this.fX = startfX;
		this.fY = startfY;
		this.i = 0;
		this.bFallInWater = true;
		this.bLuoshuiSound = true;
	}
}
