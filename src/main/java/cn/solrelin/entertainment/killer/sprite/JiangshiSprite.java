/*
 * Draws a looping animated figure at a fixed spot, using one of two frame sets chosen by bShunxu.
 * Only the bShunxu set also draws Text in white bold, offset from the image by density-scaled
 * amounts. Nothing is drawn while bShow is false, and the frame counter stays paused during that
 * time.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class JiangshiSprite {
	private Bitmap[] bmp; // 僵尸图片
	public float fX; // 左边定位X
	public float fY; // 左边定位Y

	public int len;
	private int drawSpeed;
	private int i;

	public boolean bShow; // 是否显示

	public String Text;

	private Paint paint;

	private boolean bShunxu;

	public JiangshiSprite(GameView gameView, float fX, float fY, boolean bShunxu) {
		this.bShunxu = bShunxu;
		// 初始化实例
		this.fX = fX;
		this.fY = fY;
		this.Text = "";
		// 判断用哪组图片
		if (bShunxu) {
			this.bmp = gameView.gameAct.bmpShunxu;
		} else {
			this.bmp = gameView.gameAct.bmpDaimao;
		}

		this.len = this.bmp.length;
		this.drawSpeed = 3;
		this.i = 0;
		this.bShow = true;

		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
		// The text size is 18 raw pixels and is not scaled by DENSITY_LOCAL, unlike the text
		// offsets.
		this.paint.setTextSize(18);
		this.paint.setTypeface(Typeface.DEFAULT_BOLD);

	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (bShow) {
			if (bShunxu) {
				// Each frame is held for three draws, then the index wraps back to 0 through the
				// modulo.
				canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed % this.len],
						this.fX, this.fY, null);

				// 画字
				canvas.drawText(Text, this.fX + 30 * Constant.DENSITY_LOCAL,
						this.fY +35*Constant.DENSITY_LOCAL, paint);
			} else {
				canvas.drawBitmap(this.bmp[this.i++ / this.drawSpeed % this.len],
						this.fX, this.fY, null);
			}

		}
	}

}
