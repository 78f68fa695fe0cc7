/*
 * Flies one projectile from a start point toward an end point in fixed steps, cycling its frames
 * and playing a sound the first time it is drawn visible. A hit is counted when the projectile's
 * centre, shifted by 10 density-scaled pixels, falls inside a rectangle at the end point sized
 * like the first target frame. On a hit it hides itself and the arrKulouSprite entry at its own
 * index, then starts the splash at its current position. degrees exposes the flight angle.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;
import cn.solrelin.entertainment.killer.view.GameView;

public class HuodanSprite {
	private Bitmap[] bmp; // 火弹图片
	private float fX; // 火弹左边定位X
	private float fY; // 火弹左边定位Y

	public float degrees;

	private float width; // 图片宽度
	private float height; // 图片高度

	private float speedfX; // X运动速度
	private float speedfY; // Y运动速度

	private Rect targetRect;
	private float targetWidth;
	private float targetHeight;

	int i;
	private int len;
	private int drawSpeed;

	public boolean bShow;

	private boolean bPlaySound;

	private GameView gameView;

	public int index;

	public HuodanSprite(GameView gameView, float startfX, float startfY,
			float endfX, float endfY) {
		this.gameView = gameView;
		this.bShow = false;
		this.bPlaySound = true;
		// 初始化实例
		this.bmp = gameView.gameAct.bmpHuodan;
		this.width = this.bmp[0].getWidth();
		this.height = this.bmp[0].getHeight();

		this.fX = startfX;
		this.fY = startfY;

		// Each draw covers a fifth of the distance, so the shot reaches the end point after five
		// draws. For example, a start of 0 and an end of 100 give 20 per draw; the hit test can
		// end the flight sooner.
		this.speedfX = (endfX - startfX) / 5;
		this.speedfY = (endfY - startfY) / 5;

		this.targetWidth = gameView.gameAct.bmpKulou[0].getWidth();
		this.targetHeight = gameView.gameAct.bmpKulou[0].getHeight();
		// The hit rectangle starts at the end point and takes the width and height of the first
		// target frame, truncated to ints.
		this.targetRect = new Rect((int) endfX, (int) endfY,
				(int) (this.targetWidth + endfX),
				(int) (this.targetHeight + endfY));

		i = 0;
		len = this.bmp.length;

		// 角度=arctan((y1-y2)/(x1-x2))*(180/π)
		float distancefX = startfX - endfX;
		float distancefY = startfY - endfY;
		// atan only covers -90 to 90 degrees, so 180 is added when the start lies right of the
		// end. For example, start (100,0) and end (0,0) give atan(0) = 0 + 180 = 180. Equal x
		// values give ±90 through float infinity, and identical points give NaN.
		this.degrees = (float) (Math.atan(distancefY / distancefX) * (180 / Math.PI));
		if (distancefX > 0) {
			this.degrees = this.degrees + 180;
		}

		this.drawSpeed = 3;

	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (bShow) {
			// bPlaySound is never set back to true, so the sound plays only once per sprite.
			if (bPlaySound) {
				SoundManager.getInstance().playSound(SoundManager.PAODAN);
				bPlaySound = false;
			}
			// The position moves before drawing, so the first visible frame is already one step
			// away from the start.
			this.fX = this.fX + this.speedfX;
			this.fY = this.fY + this.speedfY;

			canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed % this.len],
					this.fX, this.fY, null);

			// 骷髅有没有碰到火弹，取火弹的中心点,要减去图片的大小
			if (this.targetRect.contains(
					(int) (this.fX + this.width / 2 - 10 * Constant.DENSITY_LOCAL),
					(int) (this.fY + this.height / 2 - 10 * Constant.DENSITY_LOCAL))) {
				this.bShow = false;
				// 和火弹同样序号的骷髅也要隐藏
				this.gameView.arrKulouSprite.get(index).bShow = false;

				// 激活水花
				this.gameView.shuihuaSprite.fallInWater(this.fX, this.fY-140*Constant.DENSITY_LOCAL);

			}
		}
	}

}
