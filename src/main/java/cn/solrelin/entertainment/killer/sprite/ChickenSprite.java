/*
 * Moves the chicken through a level once per frame. draw() first walks it in from the left until
 * the left door closes. Once bGo is set, it steps the chicken along the path cells in
 * gameView.arrPathSprite, and drawChicken() renders whatever state iState holds. While walking it
 * turns the pixel position into an index on that path, lays boards ahead through
 * addArrBoardSprite, and reacts to cell types in mapInfo, read as mapInfo[3 + row * 6 + column] on
 * a grid six cells wide. When the index passes the last path cell, endPath picks the ending from
 * the cell beyond: fire, bomb, the right door and the boss, or fallInWater.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;
import cn.solrelin.entertainment.killer.view.GameView;

/**
 * 小鸡行走主程序
 */
public class ChickenSprite {
	
	/**
	 * Top-left drawing position in pixels; grid lookups subtract gridtoleft or gridtotop and
	 * divide by Constant.STOCK to get a column or row.
	 */
	public float fX;
	public float fY;
	/**走路动画每一帧的绘制次数，决定移动速度*/
	public int drawSpeed;
	private Bitmap[] bmp;
	private GameView gameView;
	/**
	 * Set once from the right-walking frames and used as the image count for every walking and
	 * scaling draw, whichever bitmap array bmp holds.
	 */
	public int len;
	/**
	 * Stays true until an ending has been chosen; endPath does nothing once it is false, so the
	 * outcome is decided only once.
	 */
	private boolean bflag;
	/**是否处于缩小状态*/
	private boolean bShoushen;
	/**是否尚未发射火弹：true为未发射，false为已发射*/
	private boolean bKaipao;
	/**定制macrix，图像旋转，用于结局动画，及走到传送带入口和出口*/
	private Matrix matrix;
	/**
	 * Scale for the transfer animations: it shrinks from 1 by 0.2 per frame until it goes below 0
	 * on entry, then grows back past 1 on exit; the shrunk walk draws at half of it.
	 */
	private float scaleX = 1f;
	private float scaleY = 1f;
	/**
	 * Time step of the boss knock-back, counted up by endPath and fed into the arc for fY.
	 */
	double fTime = 0.0;
	/**
	 * Rotation that grows by 135 degrees per frame while STATE_KILLED_BY_BOSS is drawn; endPath
	 * resets it to 0 when that state starts.
	 */
	private int degree = 0;
	/**门开后小鸡是否开始走动*/
	public boolean bGo;
	/**是否需要播放击杀音效*/
	private boolean bXuanzhuan;
	/**表示小鸡的方向*/
	public int currentDirection;
	/**上一时刻方向*/
	private int lastDirection;
	/**
	 * Path index at the start of the current step; when position differs from it after the step, a
	 * board is laid for the next cell.
	 */
	private int lastPosition;
	public boolean isTurn;
	/**是否需要发送提示消息*/
	private boolean bSendMsg;
	/**门槛式的边界*/
	float rightDoorfY;
	/**小鸡走动及传送带进出动画的帧计数*/
	private int frame;
	/**杀死僵尸动画播放的帧数*/
	private int killFrame;
	/**
	 * One of the STATE_ constants; STATE_INVISIBLE has no case in drawChicken, so nothing is drawn
	 * after an ending sets it.
	 */
	private int iState;
	private final static int STATE_MOVE = 0;
	private final static int STATE_KILL_JIANGSHI = 1;
	private final static int STATE_KILL_BOSS = 2;
	private final static int STATE_KILLED_BY_BOSS = 3;
	private final static int STATE_INVISIBLE = 4;
	private final static int STATE_CHUANYUE_ENTER = 5;
	private final static int STATE_CHUANYUE_EXIT = 6;
	private PathSprite currentPath;
	private PathSprite lastPath;
	private int iCurrentMapIndex;
	private int iLastMapIndex;
	/**小鸡当前所在PathSprite的下标*/
	private int position;
	/**上次转向时所在PathSprite的下标*/
	private int lastTurnPosition;
	/**
	 * Cells walked since the last turn, one counter per direction; a turn resets all four and only
	 * the current direction's counter is updated after that, so their sum is the length of the
	 * current straight run.
	 */
	private int upCount;
	private int rightCount;
	private int downCount;
	private int leftCount;
	/**
	 * Grid column and row of the cell where the last turn happened; the counters are measured from
	 * it.
	 */
	private int iTurnPx;
	private int iTurnPy;
	/**是否已在入场时添加木板*/
	private boolean bAddBoard;
	/**在出发点添加木板的标记bAddBoard0*/
	private boolean bAddBoard0;
	
	/**
	 * 小鸡构造函数
	 * @param gameView 主界面图像
	 * @param dx 绘制X，向右移动，结合gridtoleft的移动，实现小鸡走入过程
	 * @param dy 绘制Y，相对固定
	 */
	public ChickenSprite(GameView gameView, float dx, float dy) {
		this.gameView = gameView;
		this.fX = dx;
		this.fY = dy;
		// Height the chicken lines up with before walking out through the right door, and the
		// level below which the boss knock-back ends in the water.
		rightDoorfY = 120 * Constant.DENSITY_LOCAL;
		bmp = gameView.gameAct.bmpChickenRight;
		len = bmp.length;
		iState = STATE_MOVE;
		this.frame = 0;
		this.position = 0;
		lastPosition = position;
		this.bflag = true;
		this.bSendMsg = true;
		bKaipao = true;
		bXuanzhuan = true;
		bAddBoard = false;
		bAddBoard0 = false;
		matrix = new Matrix();
		/**
		 * 初始时没有上一位置，设为-1
		 */
		lastPosition = -1;
		iTurnPx = 0;
		// Row of the starting cell, e.g. fY = gridtotop + 2.4 * STOCK gives row 2.
		iTurnPy = (int) ((fY - gameView.gridtotop) / Constant.STOCK);
		/**默认走路动画每一帧的绘制次数为2*/
		drawSpeed = 2;
	}
	
	
	/**
	 * Each call takes at most one movement step and always ends by drawing through drawChicken.
	 */
	public void draw(Canvas canvas) {
		// Still left of the grid: walk right by 10 * DENSITY_LOCAL / drawSpeed pixels per call,
		// e.g. 5 pixels at density 1 and drawSpeed 2.
		if (this.fX + 40 * Constant.DENSITY_LOCAL < gameView.gridtoleft - 10 * Constant.DENSITY_LOCAL) {
			// 初始动画画布绘制
			this.fX = this.fX + 10 * Constant.DENSITY_LOCAL / drawSpeed;
			frame++;
		} else {
			// 初始动画画布绘制结束
			gameView.bTranslateCanvas = true;
			// 关门，门关好后发送提示消息
			gameView.leftDoorSprite.bOpen = false;
			// bSendMsg makes the prompt check run once, only after the left door reports closed;
			// the dialog is shown only if scene * MAX_LEVEL + currentLevel is listed in
			// promptLevel.
			if (bSendMsg && gameView.leftDoorSprite.bClosed) {
				bSendMsg = false;
				for (int i = 0; i < gameView.gameAct.promptLevel.length; i++) {
					if (gameView.gameAct.promptLevel[i] == GameActivity.scene*Constant.MAX_LEVEL+GameActivity.currentLevel) {
						gameView.gameAct.mHandler.sendEmptyMessage(GameActivity.MSG_PROMPT_DIALOG_SHOW);
						break;
					}
				}
			}
			// 小鸡开始走入
			if (bGo) {
				gameView.bTranslateCanvas = false;
				// Still at path index 0 and short of the first column: keep walking in before path
				// tracking starts.
				if (this.fX < gameView.gridtoleft + 6 * Constant.DENSITY_LOCAL && position==0) {
					if (fX +  40 * Constant.DENSITY_LOCAL < gameView.gridtoleft && !bAddBoard) {
						/**在初始位置添加木板*/
						bAddBoard = true;
						// Board for column 0 of the starting row, laid once through bAddBoard,
						// only when that cell is of type a or f or starts with g.
						int py = (int) ((fY - gameView.gridtotop) / Constant.STOCK);
						if (gameView.mapInfo[3+0+6*py].equals("a") || gameView.mapInfo[3+0+6*py].equals("f") || gameView.mapInfo[3+0+6*py].startsWith("g")) {
							Log.v("chickenSprite", "--------------------> add-board");
							BoardSprite sprite = new BoardSprite(gameView);
							sprite.fX = gameView.gridtoleft + 0 * Constant.STOCK;
							sprite.fY = gameView.gridtotop + py * Constant.STOCK;
							sprite.bmp = gameView.gameAct.bmpHorizontalBoard;
							sprite.currentDirection = currentDirection;
							sprite.drawSpeed = drawSpeed;
							sprite.strechDistance = sprite.bmp.getWidth() / (drawSpeed * 5);
							gameView.arrBoardSprite.add(sprite);
						}
					}
					/**小鸡走入场景中*/
					this.fX = this.fX + 10 * Constant.DENSITY_LOCAL / drawSpeed;
					frame++;
				} else {
					// 在场景内走动
					/**在一个有效的路径走动状况下*/
					if (position < gameView.arrPathSprite.size()) {
						// 记录上一方向
						lastDirection = currentDirection;
						// 记录上一时刻所在的PathSprite的位置
						lastPosition =  position;
						// 获得当前的PathSprite
						currentPath = gameView.arrPathSprite.get(position);
						// Map index of the current path cell, e.g. column 2, row 1 gives 1 * 6 + 2
						// + 3 = 11.
						iCurrentMapIndex = (currentPath.iPy * 6 + currentPath.iPx) + 3;
						if (position > 0) {
							// Previous path cell, used below to end the shrunk walk once the
							// chicken has left a cell starting with i; at index 0 the old value of
							// iLastMapIndex is kept.
							lastPath = gameView.arrPathSprite.get(position-1);
							iLastMapIndex = (lastPath.iPy * 6 + lastPath.iPx) + 3;
						}
						/**到达穿越入口*/
						if (currentPath.bChuanyueEnter) {
							// On an entry cell the move step below is skipped, and drawChicken
							// runs the shrink animation instead.
							iState = STATE_CHUANYUE_ENTER;
						}
						/**到达开炮格时，依次发送火弹消息*/
						if (gameView.mapInfo[iCurrentMapIndex].startsWith("n") && bKaipao) {
							// bKaipao limits this to once per sprite; each HuodanSprite gets a
							// message whose what and delay come from its index, e.g. index 2 sends
							// 2 after 800 ms.
							bKaipao = false;
							for (HuodanSprite hu : gameView.arrHuodanSprite) {
								gameView.mHandler.sendEmptyMessageDelayed(hu.index, hu.index*400);
							}
						}
						if (gameView.mapInfo[iCurrentMapIndex].equals("h")) {
							// An h cell switches to the half-size walk and hides
							// shoushenguoSprite.
							bShoushen = true;
							gameView.shoushenguoSprite.bShow = false;
						}
						if (gameView.mapInfo[iLastMapIndex].startsWith("i")) {
							bShoushen = false;
						}
						// 走动
						if(iState == STATE_MOVE){
							// Path direction codes are 0 right, 1 left, 2 up, 3 down; the bitmap
							// set follows the direction and each step is 10 * DENSITY_LOCAL /
							// drawSpeed pixels.
							if (currentPath.currentDirection == 0) {
								currentDirection = 0;
								bmp = gameView.gameAct.bmpChickenRight;
								fX = fX + 10* Constant.DENSITY_LOCAL / drawSpeed;
								frame++;
							}
							if (currentPath.currentDirection == 1) {
								currentDirection = 1;
								bmp = gameView.gameAct.bmpChickenLeft;
								fX = fX - 10 * Constant.DENSITY_LOCAL / drawSpeed;
								frame++;
							}
							if (currentPath.currentDirection == 3) {
								currentDirection = 3;
								bmp = gameView.gameAct.bmpChickenDown;
								fY = fY + 10 * Constant.DENSITY_LOCAL / drawSpeed;
								frame++;
							}
							if (currentPath.currentDirection == 2) {
								currentDirection = 2;
								bmp = gameView.gameAct.bmpChickenUp;
								fY = fY - 10 * Constant.DENSITY_LOCAL / drawSpeed;
								frame++;
							}
							
							// A new direction makes the current cell the turn origin and restarts
							// the counters, the walk animation and the kill animation.
							if (lastDirection != currentDirection) {
								// 修改上次转向时的走过的格子数和方向
								lastTurnPosition = position;
								rightCount = 0;
								upCount = 0;
								leftCount = 0;
								downCount = 0;
								iTurnPx = currentPath.iPx;
								iTurnPy = currentPath.iPy;
								frame = 0;
								killFrame = 0;
							}
							
							// The 3 and 6 DENSITY_LOCAL offsets shift the point at which the next
							// cell counts as entered, e.g. walking right from turn column 2, (fX -
							// 3 * DENSITY_LOCAL - gridtoleft) / STOCK = 3.5 gives a count of 1.
							if (currentDirection == 0) {
								// 转向右时，走过的格子数
								rightCount = (int) ((fX - 3 * Constant.DENSITY_LOCAL - gameView.gridtoleft) / Constant.STOCK - iTurnPx);
							} if (currentDirection == 2) {
								// 转向上时，走过的格子数
								upCount = (int) (iTurnPy - (fY - gameView.gridtotop) / Constant.STOCK);
							}if (currentDirection == 1) {
								// 转向左时，走过的格子数
								leftCount = (int) (iTurnPx - (fX - 6 * Constant.DENSITY_LOCAL - gameView.gridtoleft)/ Constant.STOCK);
							} if (currentDirection == 3) {
								// 转向下时，走过的格子数
								downCount = (int) ((fY + 6* Constant.DENSITY_LOCAL - gameView.gridtotop) / Constant.STOCK - iTurnPy);
							}
							
							// position代表小鸡所在PathSprite的下标
							position = lastTurnPosition + rightCount + upCount + leftCount + downCount;
							
							// For example, lastTurnPosition 4 with rightCount 1 gives index 5;
							// past the last cell, currentPath keeps the previous cell and the next
							// call goes to endPath.
							if (position < gameView.arrPathSprite.size()) {
								currentPath = gameView.arrPathSprite.get(position);
							}
							
							// 实现在出发点的木板
							if (position == 0 && !bAddBoard0) {
								// Board for index 1, laid once while still on the first path cell.
								bAddBoard0 = true;
								addArrBoardSprite(0);
							}
							// Each time the index advances, a board is laid on the following cell,
							// so boards stay one cell ahead of the chicken.
							if (position != lastPosition) {
								if (position < gameView.arrPathSprite.size()) {
									currentPath = gameView.arrPathSprite.get(position);
								}
								
								killFrame = 0;
								addArrBoardSprite(position);
							}
						}

						// On a cell of type f or starting with g, the walk pauses in
						// STATE_KILL_JIANGSHI while drawChicken counts killFrame up to 8; after
						// that, the walking bitmap for the path direction is restored.
						int mapIndex = (currentPath.iPy * 6 + currentPath.iPx) + 3;
						if (position < gameView.arrPathSprite.size() && (gameView.mapInfo[mapIndex].equals("f") || gameView.mapInfo[mapIndex].startsWith("g"))) {
							if (killFrame <8) {
								iState = STATE_KILL_JIANGSHI;
								bmp = gameView.gameAct.bmpKill;
							} else {
								iState = STATE_MOVE;
								bXuanzhuan = true;
								switch (currentPath.currentDirection) {
								case 0:
									bmp = gameView.gameAct.bmpChickenRight;
									break;
								case 1:
									bmp = gameView.gameAct.bmpChickenLeft;
									break;
								case 2:
									bmp = gameView.gameAct.bmpChickenUp;
									break;
								case 3:
									bmp = gameView.gameAct.bmpChickenDown;
									break;
								}
							}
							// Only drawChicken raises killFrame, so it reaches 2 on the third call
							// on the cell. The JiangshiSprite there is then hidden and the cell
							// set to a, so later calls skip this block and drawChicken finishes
							// the animation.
							if (killFrame == 2) {
								for (JiangshiSprite sprite : gameView.arrJiangshiSprite) {
									if (currentPath.iPx== (int) ((sprite.fX - gameView.gridtoleft) / Constant.STOCK) && currentPath.iPy == (int) ((sprite.fY - gameView.gridtotop) / Constant.STOCK)) {
										sprite.bShow = false;
										gameView.mapInfo[mapIndex] = "a";
										break;
									}
								}
							}
						}
					} else {
						// 路径走完，处理小鸡的结局
						endPath(position);
					}
				}
			}
		}
		drawChicken(canvas);
	}

	/**
	 * Draws the current state and advances the animations tied to drawing (killFrame, scale,
	 * rotation), switching state when they end.
	 */
	private void drawChicken(Canvas canvas) {
		switch (iState) {
		case STATE_MOVE:
			if (bShoushen) {
				// Scaled to half about the cell centre STOCK/2, then moved to fX, fY; the image is
				// frame / drawSpeed % len, e.g. frame 5, drawSpeed 2 and len 4 give image 2.
				matrix.setScale(scaleX / 2, scaleY / 2, Constant.STOCK/2, Constant.STOCK/2);
				matrix.postTranslate(fX, fY);
				canvas.drawBitmap(bmp[frame /drawSpeed % len], matrix, null);
			} else {
				canvas.drawBitmap(bmp[frame /drawSpeed % len], fX, fY, null);
			}
			break;
			
		case STATE_KILL_JIANGSHI:
			if (killFrame < 8) {
				if (bXuanzhuan) {
					SoundManager.getInstance().playSound(SoundManager.XUANZHUAN);
					bXuanzhuan = false;
				}
				// Drawn at the cell's grid position, 34 DENSITY_LOCAL left and 8 up; bmpKill must
				// hold at least 8 images.
				canvas.drawBitmap(bmp[killFrame++], gameView.gridtoleft + (currentPath.iPx * Constant.STOCK) - 34 * Constant.DENSITY_LOCAL, gameView.gridtotop + (currentPath.iPy * Constant.STOCK) - 8 * Constant.DENSITY_LOCAL, null);
			} else {
				bXuanzhuan = true;
				iState = STATE_MOVE;
			}
			break;
			
		case STATE_KILL_BOSS:
			if (killFrame < 8) {
				if (bXuanzhuan) {
					SoundManager.getInstance().playSound(SoundManager.XUANZHUAN);
					bXuanzhuan = false;
				}
				canvas.drawBitmap(bmp[killFrame++], fX - 60 * Constant.DENSITY_LOCAL, fY, null);
			} else {
				iState = STATE_MOVE;
				// After the eighth kill frame the boss is set dead and the right door opened.
				gameView.bossSprite.setState(BossSprite.STATE_DEAD);
				gameView.rightDoorSprite.bOpen = true;
				killFrame = 0;
				bXuanzhuan = true;
			}
			break;
			
		case STATE_KILLED_BY_BOSS:
			// Spins 135 degrees more per frame about (20, 20) DENSITY_LOCAL while endPath moves it
			// along the knock-back arc.
			matrix.setRotate(degree += 135, 20 * Constant.DENSITY_LOCAL, 20 * Constant.DENSITY_LOCAL);
			matrix.postTranslate(fX, fY);
			canvas.drawBitmap(bmp[0], matrix, null);

			// When the arc drops below rightDoorfY the chicken vanishes, a splash is drawn 140
			// DENSITY_LOCAL higher and the result dialog is sent after 1 s.
			if (fY > rightDoorfY) {
				iState = STATE_INVISIBLE;
				gameView.shuihuaSprite.fallInWater(fX, fY - 140* Constant.DENSITY_LOCAL);
				bflag = false;
				gameView.isgameover = true;
				gameView.gameAct.mHandler.sendEmptyMessageDelayed(GameActivity.MSG_RESULT_DIALOG_SHOW, 1000);
			}
			break;
			
		case STATE_CHUANYUE_ENTER:
			// Shrinks by 0.2 per frame at the entry cell's grid position; frame is not advanced
			// here, so one image is held.
			matrix.setScale(scaleX -= 0.2, scaleY -= 0.2, Constant.STOCK/2, Constant.STOCK/2);
			matrix.postTranslate(gameView.gridtoleft + (currentPath.iPx * Constant.STOCK), gameView.gridtotop + (currentPath.iPy * Constant.STOCK));
			canvas.drawBitmap(bmp[frame / drawSpeed % len], matrix, null);
			if (scaleX < 0) {
				scaleX = 0;
				scaleY = 0;
				iState = STATE_CHUANYUE_EXIT;
				// 移到穿越出口的路径
				position ++;
				if (position < gameView.arrPathSprite.size()) {
					currentPath = gameView.arrPathSprite.get(position);
				}
				killFrame = 0;
				addArrBoardSprite(position);
				// 小鸡在目标位置
				fX = gameView.gridtoleft + (currentPath.iPx * Constant.STOCK);
				fY = gameView.gridtotop + (currentPath.iPy * Constant.STOCK);
				// 以出口作为新的转向起点
				lastTurnPosition = position;
				rightCount = 0;
				upCount = 0;
				leftCount = 0;
				downCount = 0;
				iTurnPx = currentPath.iPx;
				iTurnPy = currentPath.iPy;
				frame = 0;
				killFrame = 0;
			}
			break;
			
		case STATE_CHUANYUE_EXIT:
			matrix.setScale(scaleX += 0.2, scaleY += 0.2, Constant.STOCK/2, Constant.STOCK/2);
			matrix.postTranslate(fX, fY);
			canvas.drawBitmap(bmp[frame / drawSpeed % len], matrix, null);
			if (scaleX > 1) {
				scaleX = 1;
				scaleY = 1;
				iState = STATE_MOVE;
			}
			break;
		}
	}

	/**
	 * 在下一路径格添加木板
	 * 
	 * @param position
	 */
	private void addArrBoardSprite(int position) {
		// Acts only when a next path cell exists, and lays a board only on cells of type a, f, h,
		// n or m or starting with g. Boards are horizontal for directions 0 and 1 and vertical for
		// 2 and 3.
		if (position <= gameView.arrPathSprite.size() -2) {
			PathSprite nextPath =  gameView.arrPathSprite.get(position + 1);
			int mapIndex_c = nextPath.iPy * 6 + nextPath.iPx;
			if (gameView.mapInfo[mapIndex_c + 3].equals("a") || gameView.mapInfo[mapIndex_c + 3].equals("f") || gameView.mapInfo[mapIndex_c + 3].startsWith("g") || gameView.mapInfo[mapIndex_c + 3].equals("h") || gameView.mapInfo[mapIndex_c + 3].equals("n") || gameView.mapInfo[mapIndex_c + 3].equals("m")) {
				BoardSprite spriteAdd = new BoardSprite(gameView);
				spriteAdd.currentDirection = nextPath.currentDirection;spriteAdd.fX = gameView.gridtoleft + nextPath.iPx * Constant.STOCK;
				spriteAdd.fY = gameView.gridtotop + nextPath.iPy * Constant.STOCK;
				if (nextPath.currentDirection == 1) {
					spriteAdd.bmp = gameView.gameAct.bmpHorizontalBoard;
				}
				if (nextPath.currentDirection == 0) {
					spriteAdd.bmp = gameView.gameAct.bmpHorizontalBoard;
				}
				if (nextPath.currentDirection == 2) {
					spriteAdd.bmp = gameView.gameAct.bmpVerticalBoard;
				}
				if (nextPath.currentDirection == 3) {
					spriteAdd.bmp = gameView.gameAct.bmpVerticalBoard;
				}
				// 木板伸展步长随小鸡的drawSpeed调整
				spriteAdd.strechDistance = spriteAdd.bmp.getWidth() / (drawSpeed * 5);
				spriteAdd.drawSpeed = drawSpeed;
				gameView.arrBoardSprite.add(spriteAdd);
			} 
		}
	}

	/**
	 * 实现通过路径走完后的事件
	 * 
	 * @param position
	 *            路径走完时的下标，用于取得最后一格路径
	 */
	private void endPath(int position) {
		// position equals the path length here, so position - 1 is the last path cell.
		PathSprite pathSp  = gameView.arrPathSprite.get(position - 1);
		int mapIndex_p =  pathSp.iPy * 6 + pathSp.iPx;
		int mapIndex_c = 0;
		// The cell after the last one: ±1 horizontally, ±6 vertically, e.g. index 8 moving up
		// gives 2. Off the right edge it is 30, as off cell 29: no fire or bomb, so the door or the
		// water follows. Off the left edge it is -1, the water. Neither wraps into another row.
		if (pathSp.currentDirection == 0) {
			mapIndex_c = pathSp.iPx < 5 ? mapIndex_p + 1 : 30;
		}
		if (pathSp.currentDirection == 1) {
			mapIndex_c = pathSp.iPx > 0 ? mapIndex_p - 1 : -1;
		}
		if (pathSp.currentDirection == 2) {
			mapIndex_c = mapIndex_p - 6;
		}
		if (pathSp.currentDirection == 3) {
			mapIndex_c = mapIndex_p + 6;
		}
		// 结局尚未确定时才处理
		if (bflag) {
			if (mapIndex_c > -1 && mapIndex_c < (gameView.mapInfo.length - 3)) {
				// Type c: fire at column mapIndex_c % 6, row mapIndex_c / 6, e.g. 14 gives column
				// 2, row 2; the game ends and the result dialog follows after 1 s.
				if (gameView.mapInfo[mapIndex_c + 3].equals("c")) {
					//动画点燃
					gameView.fireSprite.onFire(mapIndex_c % 6,(mapIndex_c / 6));
					bflag = false;
					iState = STATE_INVISIBLE;
					gameView.isgameover = true;
					gameView.gameAct.mHandler.sendEmptyMessageDelayed(GameActivity.MSG_RESULT_DIALOG_SHOW, 1000);
				} else if (gameView.mapInfo[mapIndex_c + 3].equals("d")){
					/**引爆对应格子的炸弹*/
					for (BompSprite sprite : gameView.arrBompSprite) {
						// Finds the BompSprite on that cell by converting its pixel position to a
						// grid cell.
						if (mapIndex_c % 6 == (int) ((sprite.fX - gameView.gridtoleft) / Constant.STOCK) && mapIndex_c / 6 == (int) ((sprite.fY -gameView.gridtotop) / Constant.STOCK)) {
							sprite.bompBurst();
							break;
						}
					}
					bflag = false;
					iState = STATE_INVISIBLE;
					gameView.isgameover = true;
					gameView.gameAct.mHandler.sendEmptyMessageDelayed(GameActivity.MSG_RESULT_DIALOG_SHOW, 1000);
				} else{
					// 取最后一个path，判断是不是走入右边的门
					if (pathSp.iPy == gameView.endY && pathSp.currentDirection == 0) {
						// Once iCanvasfX exceeds bgTranslateDistance, bCavansTranslatRright is
						// cleared and canvas translation turned on; while bCavansTranslatRright is
						// still set, translation stays off.
						if (gameView.iCanvasfX > gameView.bgTranslateDistance) {
							gameView.bCavansTranslatRright = false;
							gameView.bTranslateCanvas = true;
						}
						if (gameView.bCavansTranslatRright) {
							gameView.bTranslateCanvas = false;
						}
						// Leaving along the end row to the right: first cross the pool, then move
						// up or down to rightDoorfY, then walk right.
						if (this.fX < gameView.pooltoleft + gameView.poolWidth && iState == STATE_MOVE) {
							this.fX = this.fX + 10 * Constant.DENSITY_LOCAL / drawSpeed;
							frame++;
						} else {
							if (gameView.endY * Constant.STOCK + gameView.gridtotop < rightDoorfY) {
								if (this.fY < rightDoorfY) {
									bmp = gameView.gameAct.bmpChickenDown;
									fY = fY + 10 * Constant.DENSITY_LOCAL / drawSpeed;
									frame++;
								} else if (iState == STATE_MOVE) {
									bmp = gameView.gameAct.bmpChickenRight;
									fX = fX + 10 * Constant.DENSITY_LOCAL / drawSpeed;
									frame++;
								}
							} else {
								if (this.fY > rightDoorfY) {
									bmp = gameView.gameAct.bmpChickenUp;
									fY = fY - 10 * Constant.DENSITY_LOCAL / drawSpeed;
									frame++;
								} else if (iState == STATE_MOVE) { 
									bmp = gameView.gameAct.bmpChickenRight;
									fX = fX + 10 * Constant.DENSITY_LOCAL / drawSpeed;
									frame++;
								}

							}

							// 走到boss面前，根据boss状态决定结局
							if (fX > gameView.pooltoleft + gameView.poolWidth + 30 * Constant.DENSITY_LOCAL || iState == STATE_KILLED_BY_BOSS) {
								// Past the pool by 30 DENSITY_LOCAL, a sleeping boss is killed and
								// an attacking one knocks the chicken back; the
								// STATE_KILLED_BY_BOSS test keeps the knock-back running after fX
								// falls back.
								if (gameView.bossSprite.iState == BossSprite.STATE_SLEEP) {
									if (iState == STATE_MOVE) {
										if (gameView.bossSprite.iState != BossSprite.STATE_DEAD) {
											bmp = gameView.gameAct.bmpKill;
											iState = STATE_KILL_BOSS;
										}
									} 
								} else if (gameView.bossSprite.iState == BossSprite.STATE_ATTACT) {
									if (iState == STATE_MOVE) {
										fTime = 0;
										degree = 0;
										iState = STATE_KILLED_BY_BOSS;
										// 显示boss击杀效果
										gameView.bossKillSprite.bShow = true;
									}
									// Knock-back moves 26 DENSITY_LOCAL left per frame with fY =
									// rightDoorfY + 4.9 t² - (30 DENSITY_LOCAL / drawSpeed) t. At
									// density 1 (rightDoorfY 120) and drawSpeed 2, t = 1 gives
									// 109, t = 3 gives 119 and t = 4 gives 138, where drawChicken
									// ends it.
									fX = fX - 26 * Constant.DENSITY_LOCAL;
									fTime+=1;
									fY = (int) (rightDoorfY + 4.9 * fTime * fTime + (-30 * Constant.DENSITY_LOCAL / drawSpeed) * fTime);
								}
							}
							// Walking past the background's right edge is success; this dialog is
							// sent at once, not after 1 s.
							if (fX > gameView.gameAct.bmpBg.getWidth()) {
								bflag = false;
								gameView.issuccess = true;
								gameView.gameAct.mHandler.sendEmptyMessage(GameActivity.MSG_RESULT_DIALOG_SHOW);
							}
						}
					} else {
						fallInWater(pathSp);
					}
				}
			} else {
				fallInWater(pathSp);
			}
		}
	}

	/**
	 * 掉进河道的响应
	 * 
	 * @param currentPath
	 *            主要获得最后走入河道的所走的直线方向
	 */
	private void fallInWater(PathSprite currentPath) {
		// The splash goes 120 DENSITY_LOCAL above the chicken; on a border cell it moves one cell
		// back against the walking direction, e.g. walking right, x becomes fX - STOCK.
		float x = fX;
		float y = fY;
		y -= 120 * Constant.DENSITY_LOCAL;
		if (currentPath.iPx == 0 || currentPath.iPx == 5 || currentPath.iPy == 0 || currentPath.iPy == 4) {
			if (currentPath.currentDirection == 1) {
				x = fX + Constant.STOCK;
			}
			if (currentPath.currentDirection == 0) {
				x = fX - Constant.STOCK;
			}
			if (currentPath.currentDirection == 2) {
				y = y + Constant.STOCK;
			}
			if (currentPath.currentDirection == 3) {
				y = y - Constant.STOCK;
			}
		}
		// Ends the game as fire and bomb do: invisible sprite, result dialog after 1 s.
		bflag = false;
		gameView.isgameover = true;
		iState = STATE_INVISIBLE;
		gameView.shuihuaSprite.fallInWater(x, y);
		gameView.gameAct.mHandler.sendEmptyMessageDelayed(GameActivity.MSG_RESULT_DIALOG_SHOW, 1000);
	}

}
