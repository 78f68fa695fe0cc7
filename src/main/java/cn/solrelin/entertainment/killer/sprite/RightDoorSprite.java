/*
 * Draws a door against the right edge of the background, with its height chosen by the scene.
 * While closed it shows the first frame. Once bOpen is set, it plays the open sound once, steps
 * through the frames, and then holds the last one. There is no closing animation.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;
import cn.solrelin.entertainment.killer.view.GameView;

public class RightDoorSprite {
	private Bitmap[] bmp;
	private float fX;
	private float fY;

	public int len;

	public boolean bOpen;
	private boolean bOpenSound;

	private int i;
	private int drawSpeed;

	public RightDoorSprite(GameView gameView) {
		// 初始化实例
		// 加载帧图
		bmp = gameView.gameAct.bmpRightDoor;
		// Subtracting the door width lines the door's right edge up with the background's right
		// edge.
		this.fX = gameView.gameAct.bmpBg.getWidth() - bmp[0].getWidth();
		// Scene 1 places the door 30 density-scaled pixels down, and every other scene places it
		// 60.
		if(GameActivity.scene==1){
			fY = 30*Constant.DENSITY_LOCAL;
		}else{
			fY = 60*Constant.DENSITY_LOCAL;
		}

		this.len = bmp.length;
		this.bOpen = false;
		this.bOpenSound = true;
		this.i = 0;
		this.drawSpeed = 3;
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (bOpen) {

			if (this.bOpenSound) {
				SoundManager.getInstance().playSound(SoundManager.OPENDOOR);
				this.bOpenSound = false;
			}
			
			// i stops rising at len times drawSpeed, so the last frame stays on screen.
			if (this.i / this.drawSpeed < this.len) {
				canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed], this.fX,
						this.fY, null);
			} else {
				canvas.drawBitmap(this.bmp[this.len - 1], this.fX, this.fY,
						null);
			}
		} else {
			canvas.drawBitmap(this.bmp[0], this.fX, this.fY, null);
		}
	}
}
