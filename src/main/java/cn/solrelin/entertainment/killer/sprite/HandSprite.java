/*
 * Animates a hint hand for one cell of a six-column grid, with the mode chosen by iState. The
 * modes are: hidden; looping frames over the tool icon; looping frames over the button position;
 * or sliding the first frame upward from startfY past endfY and starting over. Every position
 * comes from the prompt's column and row plus the grid offsets held by GameView. The frame counter
 * i is shared by all visible states and only advances while something is drawn.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

public class HandSprite {
	private int iPx;
	private int iPy;
	private Bitmap[] bmp;
	public float fY;
	private float fXshowTool; // 上升转道具图标X坐标
	private float fYshowTool; // 上升转道具图标Y坐标
	private float fXshowBtn; // 上升转道具按钮X坐标
	private float fYshowBtn; // 上升转道具按钮Y坐标

	public float startfY;
	public float endfY;

	// 第几个关卡
	public int level = GameActivity.currentLevel;

	// 手的状态
	public static final int STATE_INVISIBLE = 0; // 不可见的
	public static final int STATE_SHOW_TOOL = 1; // 上升转道具
	public static final int STATE_SHOW_BTN = 2; // 引用道具按钮按下和释放
	public static final int STATE_SHOW_MOVE = 3; // 移动来源图标到目标格子

	public int iState = STATE_INVISIBLE; // 动画状态
	private int i;
	private int drawSpeed = 3;
	private float moveStep;

	public int len;// 动画帧数

	public HandSprite(GameView gameView, int iPromptPosition) {
		// 初始化实例
		this.bmp = gameView.gameAct.bmpHand;
		this.len = this.bmp.length;

		// A prompt index of 14 gives column 14 % 6 = 2 and row 14 / 6 = 2.
		this.iPx = iPromptPosition % 6;
		this.iPy = iPromptPosition / 6;
		// endfY is the vertical middle of the cell and startfY is one cell lower, so each slide
		// covers one cell height.
		this.endfY = gameView.gridtotop + this.iPy * Constant.STOCK + Constant.STOCK / 2;
		this.startfY = this.endfY + Constant.STOCK;

		this.i = 0; // 帧计数

		this.fXshowTool = gameView.gridtoleft + this.iPx * Constant.STOCK
				+ Constant.STOCK / 4;
		this.fYshowTool = gameView.gridtotop + this.iPy * Constant.STOCK
				- Constant.STOCK / 4;

		this.fXshowBtn = this.fXshowTool + Constant.STOCK / 2;
		// The button hint sits half a cell to the right of the tool hint, and half a cell plus
		// half the change-button height above it.
		this.fYshowBtn = this.fYshowTool - Constant.STOCK
				/ 2
				- gameView.gameAct.bmpToolBtnChange.getHeight()
				/ 2;

		this.moveStep = 7 * Constant.DENSITY_LOCAL;
	}

	/** 绘制手势提示，参数一为所绘制到的画布 */
	public void draw(Canvas canvas) {

		switch (this.iState) {
		case STATE_INVISIBLE:
			break;

		case STATE_SHOW_TOOL:
			// Integer division by drawSpeed holds each frame for three draws, and modulo len loops
			// back to frame 0.
			canvas.drawBitmap(this.bmp[this.i++ / drawSpeed % len],
					this.fXshowTool, this.fYshowTool, null);
			break;

		case STATE_SHOW_BTN:
			canvas.drawBitmap(this.bmp[this.i++ / drawSpeed % len],
					this.fXshowBtn, this.fYshowBtn, null);
			break;

		case STATE_SHOW_MOVE:

			// Once the hand has risen above endfY, it snaps back to startfY so the slide repeats.
			if (this.fY < this.endfY) {
				this.fY = this.startfY;
			}
			// Moves up by moveStep, which is 7 density-scaled pixels, on every third draw.
			if (this.i++ % drawSpeed == 0) {
				this.fY -= this.moveStep;
			}

			canvas.drawBitmap(this.bmp[0], this.fXshowTool, this.fY, null);
			break;
		}
	}
}
