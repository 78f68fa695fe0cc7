/*
 * Draws a target board bitmap, either whole or revealed step by step, and only while its top-left
 * corner lies inside a rectangle over the grid. While bStrech is set, each draw grows
 * strechDistance and crops that many columns or rows from the bitmap's left or top edge. The crop
 * is drawn against the edge chosen by currentDirection, and it grows until the full size is
 * reached.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class BoardSprite {
	/** 绘制坐标 */
	public float fX, fY;
	/** 靶子显示区域 */
	private Rect showBoardRect;
	/** 靶牌位图 */
	public Bitmap bmp, scaleBmp;
	/** 拉伸距离 */
	public float strechDistance;
	/** 拉伸方向 0-3 */
	public int currentDirection;
	/** 是否拉伸 */
	public boolean bStrech;
	/** 速度 */
	public int drawSpeed;

	public BoardSprite(GameView gameView) {
		strechDistance = 0;
		drawSpeed = 3;
		// The visible rectangle starts at the grid's offset in the view. It is trimmed by 45
		// density units on the right and by half of Constant.STOCK at the bottom.
		showBoardRect = new Rect((int) gameView.gridtoleft, (int) gameView.gridtotop, (int) (gameView.gridtoleft + gameView.gameAct.bmpGrid.getWidth()
				- 45 * Constant.DENSITY_LOCAL), (int) (gameView.gridtotop + gameView.gameAct.bmpGrid.getHeight() - Constant.STOCK / 2));
	}

	/**
	 * 绘制靶子
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		if (showBoardRect.contains((int) fX, (int) fY)) {
			if (bStrech == false) {
				canvas.drawBitmap(bmp, fX, fY, null);
			} else {
				switch (currentDirection) {
					// 横向拉伸，左侧对齐
					case 0:
						// Both directions compute the step by integer division of the height. For
						// example, a 60-pixel-high board grows 60 / 15 = 4 pixels per draw; here
						// the result is clamped to the full width.
						strechDistance += bmp.getHeight() / (drawSpeed * 5);
						if (strechDistance > bmp.getWidth()) {
							strechDistance = bmp.getWidth();
						}
						scaleBmp = Bitmap.createBitmap(bmp, 0, 0, (int) strechDistance, bmp.getHeight());
						canvas.drawBitmap(scaleBmp, fX, fY, null);
						break;
					// 横向拉伸，右侧对齐
					case 1:
						strechDistance += bmp.getHeight() / (drawSpeed * 5);
						if (strechDistance > bmp.getWidth()) {
							strechDistance = bmp.getWidth();
						}
						scaleBmp = Bitmap.createBitmap(bmp, 0, 0, (int) strechDistance, bmp.getHeight());
						// Shifting by the uncropped width keeps the revealed strip's right edge on
						// the board's right edge.
						canvas.drawBitmap(scaleBmp, fX + bmp.getWidth() - scaleBmp.getWidth(), fY, null);
						break;
					// 竖向拉伸，底部对齐
					case 2:
						strechDistance += bmp.getHeight() / (drawSpeed * 5);
						if (strechDistance > bmp.getHeight()) {
							strechDistance = bmp.getHeight();
						}
						scaleBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), (int) strechDistance);
						// Offsetting by the missing height keeps the strip's bottom edge fixed
						// while it grows upward.
						canvas.drawBitmap(scaleBmp, fX, fY + (bmp.getHeight() - scaleBmp.getHeight()), null);
						break;
					// 竖向拉伸，顶部对齐
					case 3:
						strechDistance += bmp.getHeight() / (drawSpeed * 5);
						if (strechDistance > bmp.getHeight()) {
							strechDistance = bmp.getHeight();
						}
						scaleBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), (int) strechDistance);
						canvas.drawBitmap(scaleBmp, fX, fY, null);
						break;
				}
			}
		}
	}
}
