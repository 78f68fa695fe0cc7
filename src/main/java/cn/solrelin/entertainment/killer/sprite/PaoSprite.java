/*
 * Draws the looping cannon frames, but only once arrHuodanSprite has at least one entry. The
 * cannon aims with degrees while the target paired with the newest projectile is still shown; that
 * target is the arrKulouSprite entry at the projectile count minus one. Once that target is
 * hidden, the cannon returns to angle 0. The rotation pivots on a cell-sized centre before the
 * bitmap is moved to fX, fY.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class PaoSprite {
	private Bitmap[] bmp; // 炮帧图
	private float fX; // 炮左边定位X
	private float fY; // 炮左边定位Y
	private Matrix matrix;

	public int len;
	private int i;

	public boolean flag;

	private int drawSpeed;

	public float degrees;

	private GameView gameView;

	public PaoSprite(GameView gameView, float fX, float fY) {
		// 初始化实例
		this.fX = fX;
		this.fY = fY;
		this.gameView = gameView;

		// 加载帧图
		this.bmp = gameView.gameAct.bmpPao;

		this.len = bmp.length;

		this.i = 0;

		this.matrix = new Matrix();

		this.drawSpeed = 3;
	}

	/** 绘制，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		if (this.gameView.arrHuodanSprite.size() > 0) {
			// arrKulouSprite must have at least as many entries as arrHuodanSprite, or this lookup
			// throws.
			if (!this.gameView.arrKulouSprite.get(
					this.gameView.arrHuodanSprite.size() - 1).bShow) {
				// setRotate replaces the whole matrix on each draw, so the postTranslate below
				// does not pile up from frame to frame.
				this.matrix.setRotate(0, Constant.STOCK / 2, Constant.STOCK / 2);
			} else {
				this.matrix.setRotate(this.degrees, Constant.STOCK / 2,
						Constant.STOCK / 2);
			}

			this.matrix.postTranslate(this.fX, this.fY);
			canvas.drawBitmap(this.bmp[i++ / drawSpeed % this.len], this.matrix,
					null);

		}
	}

}
