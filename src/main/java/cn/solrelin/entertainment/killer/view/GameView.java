/*
 * Runs one level of a grid puzzle on a SurfaceView. It reads the level's comma-separated map
 * string into sprite lists, lets the player place, drag, turn and remove tool pieces on a
 * six-column grid, and rebuilds the chicken's route through the grid after each change. The
 * mapInfo array is the state the methods share: touch handling writes tokens into it, getPath
 * reads it cell by cell to fill arrPathSprite, and setArrMarkSprite compares that route with
 * tools, fixed pieces and arrows. initData must run before initGame because the pool and grid
 * offsets it computes are the base for sprite positions, and inside initGame parseMap must run
 * before refreshArrPathSprite. Static flags on GameActivity (scene, currentLevel, touchable,
 * bShowPrompt) switch the tutorial behaviour of drawing and touch on and off.
 */
package cn.solrelin.entertainment.killer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.sprite.AnimSprite;
import cn.solrelin.entertainment.killer.sprite.ArrowSprite;
import cn.solrelin.entertainment.killer.sprite.BgSprite;
import cn.solrelin.entertainment.killer.sprite.BoardSprite;
import cn.solrelin.entertainment.killer.sprite.BompSprite;
import cn.solrelin.entertainment.killer.sprite.BossKillSprite;
import cn.solrelin.entertainment.killer.sprite.BossSprite;
import cn.solrelin.entertainment.killer.sprite.ChickenSprite;
import cn.solrelin.entertainment.killer.sprite.DotSprite;
import cn.solrelin.entertainment.killer.sprite.FireSprite;
import cn.solrelin.entertainment.killer.sprite.FixedToolSprite;
import cn.solrelin.entertainment.killer.sprite.HandSprite;
import cn.solrelin.entertainment.killer.sprite.HuodanSprite;
import cn.solrelin.entertainment.killer.sprite.JiangshiSprite;
import cn.solrelin.entertainment.killer.sprite.KulouSprite;
import cn.solrelin.entertainment.killer.sprite.LeftDoorSprite;
import cn.solrelin.entertainment.killer.sprite.MarkSprite;
import cn.solrelin.entertainment.killer.sprite.PaoSprite;
import cn.solrelin.entertainment.killer.sprite.PathSprite;
import cn.solrelin.entertainment.killer.sprite.RightDoorSprite;
import cn.solrelin.entertainment.killer.sprite.ShadowSprite;
import cn.solrelin.entertainment.killer.sprite.ShoushenguoSprite;
import cn.solrelin.entertainment.killer.sprite.ShuiHuaSprite;
import cn.solrelin.entertainment.killer.sprite.StaticSprite;
import cn.solrelin.entertainment.killer.sprite.ToolBtnSprite;
import cn.solrelin.entertainment.killer.sprite.ToolSprite;
import cn.solrelin.entertainment.killer.thread.DrawThread;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏中的SurfaceView，处理所有画面逻辑和触屏事件
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Registered with this view as its callback in the constructor, so surface creation and
	 * destruction start, pause and resume the draw thread.
	 */
	private SurfaceHolder				holder;
	public GameActivity gameAct;
	/**
	 * Created once, on the first surfaceCreated; after that the same thread object is only paused
	 * and resumed through bThreadPause.
	 */
	public DrawThread mThread;
	
	//所有儿子精灵数组
	public CopyOnWriteArrayList<BoardSprite> arrBoardSprite;
	/**
	 * Holds the exit bridge from header entry 1 and one image for each map token that starts with
	 * "i".
	 */
	private CopyOnWriteArrayList<StaticSprite> arrStaticSprite;
	private CopyOnWriteArrayList<AnimSprite> arrAnimSprite;
	private CopyOnWriteArrayList<ArrowSprite> arrArrowSprite;
	/**
	 * Player tools come first, with indexes 0 to toolNum-1; tools from "k1" tokens follow with
	 * index 0. A placed tool keeps its grid column and row in fX/fY, a dragged tool keeps raw
	 * touch pixels there, and a removed tool keeps -1.
	 */
	public CopyOnWriteArrayList<ToolSprite> arrToolSprite;
	/**
	 * One button group per player tool, looked up with get(tool.index); a "k1" tool has index 0
	 * and so looks up group 0.
	 */
	public CopyOnWriteArrayList<ToolBtnSprite> arrToolBtnSprite;
	/**
	 * The chicken's route, rebuilt from scratch by refreshArrPathSprite; each entry stores a grid
	 * column iPx, a row iPy and the direction it leaves in.
	 */
	public CopyOnWriteArrayList<PathSprite> arrPathSprite;
	public CopyOnWriteArrayList<BompSprite> arrBompSprite;
	public CopyOnWriteArrayList<FixedToolSprite> arrFixedToolSprite;
	public CopyOnWriteArrayList<JiangshiSprite> arrJiangshiSprite;
	public CopyOnWriteArrayList<KulouSprite> arrKulouSprite;
	/**
	 * parseMap fills this in map order: one mark per player tool, then one per b1, b2, k1 and e
	 * token. setArrMarkSprite uses them in the order fixed pieces, tools, arrows. The counts agree
	 * because fixed pieces come from b1/b2, tools from the tool count plus k1, and arrows from e1
	 * to e4.
	 */
	public CopyOnWriteArrayList<MarkSprite> arrMarkSprite;
	/**
	 * Prompt hands, one per player tool, created only outside the scene-0 tutorial levels and
	 * drawn only while GameActivity.bShowPrompt is set.
	 */
	public CopyOnWriteArrayList<HandSprite> arrHandSprite;
	/**
	 * Built in the same order as arrKulouSprite, so the what value that mHandler receives picks
	 * the Huodan aimed at the matching Kulou.
	 */
	public CopyOnWriteArrayList<HuodanSprite> arrHuodanSprite;
	/**
	 * Holds dotsCount dots, placed at random inside the grid area on each initGame.
	 */
	public CopyOnWriteArrayList<DotSprite> arrDot1Sprite;
	
	/**
	 * Horizontal canvas offset in pixels, applied at the start of onDraw; 0 shows the left edge of
	 * the background and negative values pan across it.
	 */
	public int iCanvasfX;
	/**
	 * Smallest pan offset, screen width minus background width; for example 800 - 1200 = -400 when
	 * the background is wider than the screen.
	 */
	public float bgTranslateDistance;
	/**
	 * Turns on the per-frame pan in onDraw.
	 */
	public boolean bTranslateCanvas;
	/**
	 * When true, the pan moves iCanvasfX back toward 0; when false, it moves toward
	 * bgTranslateDistance and turns true on arrival.
	 */
	public boolean bCavansTranslatRright;
	
	//点点对象数
	public int dotsCount;
	
	//游戏地图
	public String[] mapInfo;
	/**
	 * Display size in pixels, read once in initData and not updated on later surface changes.
	 */
	public float screenWidth;
	public float screenHeight;
	/**
	 * Size of the empty pool bitmap, used to centre the pool.
	 */
	public float poolWidth;
	public float poolHeight;
	/**
	 * Pool origin; the grid origin is derived from it with fixed density-scaled insets.
	 */
	public float pooltoleft;
	public float pooltotop;
	/**
	 * Grid cell (row*6 + column) read from mapInfo[33]; tutorial touches are compared with it.
	 */
	private int iPromptPosition;
	/**
	 * Tool count from header entry 2. remainToolNum starts at this value and counts the tools not
	 * yet on the grid.
	 */
	public int toolNum;
	/**
	 * Equals the start row times 6, which is column 0 of that row; start row 2 gives 12.
	 */
	public int startPosition;		//Chicken 起始位置索引
	/**
	 * Exit row from header entry 1; the bridge is drawn on it.
	 */
	public int endY;
	public int score;
	public int remainToolNum;
	private int mapInfoIndex;
	/**
	 * False only while a scene-0 level below 4 is still waiting for its tutorial action.
	 */
	public boolean bFinishHelp;
	public boolean isgameover;
	public boolean issuccess;
	/**
	 * Set by setArrMarkSprite when a mark is left showing; in this class only initGame resets it.
	 */
	public boolean bShowToast;
	
	
	/**
	 * Equals startPosition only for the first getPath call after a refresh. That call therefore
	 * skips the row-wrap check, which reads the previous step's direction; the value is set to -1
	 * after the first step.
	 */
	public int tempStartPosition;
	
	//网格
	public float gridWidth;
	public float gridHeight;
	/**
	 * Exact bounds of the grid bitmap; placements and drops must land inside it.
	 */
	public Rect gridRect;
	/**
	 * Touch area for ACTION_DOWN: the grid widened by half a delete-button width on each side and
	 * stretched up to y = 0, so button groups drawn around a tool still receive presses.
	 */
	public Rect gridRect_btn;
	public float gridtoleft;
	public float gridtotop;
	/**
	 * Tool touched by the current gesture, set on ACTION_DOWN and cleared on ACTION_UP; null means
	 * the gesture began on no tool.
	 */
	private ToolSprite currentMoveSprite;
	/**
	 * Middle half of the touched tool's cell. A move starts dragging only once the finger leaves
	 * it, so small jitters still count as a tap.
	 */
	private Rect originalRect = new Rect();
	/**
	 * The step before the one getPath is building; its currentDirection decides how the current
	 * cell is entered.
	 */
	private PathSprite lastPathSprite;
	private Random random ;
	
	//鸡对象、右门对象
	public ChickenSprite chickenSprite;
	public RightDoorSprite rightDoorSprite;
	public LeftDoorSprite leftDoorSprite;
	/**
	 * Assigned only when the map has an "n" token, so onDraw checks it for null.
	 */
	private PaoSprite paoSprite;
	public HandSprite handSprite;
	private BgSprite bgSprite;
	/**
	 * The step getPath created most recently; the row-wrap check reads its direction before a new
	 * step replaces it.
	 */
	private PathSprite pathSprite;
	
	//阴影
	private ShadowSprite shadowSprite;
	
	//老Boss对象 静止式
	public BossSprite bossSprite;
	
	//老Boss对象  移动时候
	public BossKillSprite bossKillSprite;
	
	//消水花对象、火焰对象
	public FireSprite fireSprite;
	public ShuiHuaSprite shuihuaSprite;
	/**
	 * Assigned only for an "h" token; onDraw draws it when it is non-null.
	 */
	public ShoushenguoSprite shoushenguoSprite;

	
	/**
	 * The context must be a GameActivity, because the cast throws otherwise. initData runs first
	 * because the rectangles, dots and sprite positions built in initGame use the offsets it
	 * computes.
	 */
	public GameView(Context context) {
		super(context);
		gameAct = (GameActivity) context;
		holder = getHolder();
		holder.addCallback(this);
		initData();
		initGame();
	}
	

	
	/**
	 * 初始化一些相关数据
	 */
	private void initData() {
		random = new Random();
		// Pixel size of the default display at construction time.
		screenWidth = gameAct.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = gameAct.getWindowManager().getDefaultDisplay().getHeight();
		// Pool and grid sizes are read from bitmaps the activity has already loaded, so those
		// bitmaps must exist before the view is built.
		poolWidth = gameAct.bmpPoolEmpty.getWidth();
		poolHeight = gameAct.bmpPoolEmpty.getHeight();
		gridWidth = gameAct.bmpGrid.getWidth();
		gridHeight = gameAct.bmpGrid.getHeight();
		
		//水池的水平位置
		if (Constant.DENSITY_LOCAL == 1.0F) {
			// At density exactly 1.0 the pool sits 80 px from the left; at any other density it is
			// centred, for example (800 - 600) / 2 = 100.
			pooltoleft = 80 * Constant.DENSITY_LOCAL;
		} else {
			pooltoleft = (screenWidth - poolWidth) / 2;
		}
		
		//设置点点的个数
		if(GameActivity.scene == 0) {
			// Scene 0 gets 40 dots and scene 1 gets 10. Any other scene leaves the field at its
			// default 0, so initGame creates no dots.
			dotsCount = 40;
		} else if(GameActivity.scene == 1) {
			dotsCount = 10;
		}
		
		// The pool is centred vertically and raised by 5 dp, and the grid sits 18 dp right of and
		// 12 dp below the pool origin. The int casts snap these offsets to whole pixels.
		pooltotop = (int) ((screenHeight - poolHeight) / 2 - 5 * Constant.DENSITY_LOCAL);
		gridtoleft = (int) (pooltoleft + 18 * Constant.DENSITY_LOCAL);
		gridtotop = (int) (pooltotop + 12 * Constant.DENSITY_LOCAL);
		// Negative when the background is wider than the screen; onDraw pans down to this offset.
		bgTranslateDistance = screenWidth - gameAct.bmpBg.getWidth();
	}
	
	/**
	 * 初始化所有相关数据
	 */
	public void initGame() { 
		// Resets score, counters and flags for a new attempt. shunxuNum must be zeroed here
		// because parseMap adds each ordered "g" token to it.
		score = 0;
		shunxuNum = 0;
		iCanvasfX = 0;
		gameAct.iCountClick = 0;
		GameActivity.timeRemain = 90;
		isgameover = false;
		issuccess = false;
		bShowToast = false;
		bTranslateCanvas = false;
		bCavansTranslatRright = true;
		GameActivity.touchable = true;//初始化为可触动
		GameActivity.bShowPrompt = false;
		//如果是有帮助的关卡则设置不可触动
		for(int i = 0; i < gameAct.promptLevel.length; i ++){
			// A level starts with touch disabled when scene * MAX_LEVEL + currentLevel appears in
			// promptLevel; for scene 1, level 2 the value checked is MAX_LEVEL + 2.
			if(GameActivity.scene * Constant.MAX_LEVEL + GameActivity.currentLevel == gameAct.promptLevel[i]){
				GameActivity.touchable = false;
				break;
			}
		}
		gameAct.bDialogShow = false;//初始化
		
		
		//当是第四关之前的教程页时 设置为未完成帮助状态
		if (GameActivity.currentLevel < 4 && GameActivity.scene==0) {
			// Levels 0 to 3 of scene 0 are the tutorial; onDraw and onTouchEvent test the same
			// condition to draw the single helper hand and to limit touches.
			bFinishHelp = false;
		} else {
			bFinishHelp = true;
		}
		//重置网格及相关矩形对象
		//网格左右各扩展1/2个功能按钮的宽度 顶部扩展到0
		gridRect_btn = new Rect(
				(int) (gridtoleft - (gameAct.bmpToolBtnDel.getWidth()/2)),0, 
				(int) (gridtoleft + gameAct.bmpGrid.getWidth() + (gameAct.bmpToolBtnDel.getWidth()/2)),
				(int) (gridtotop + gameAct.bmpGrid.getHeight()));
		//网格的矩形
		gridRect = new Rect(
				(int) gridtoleft, (int) gridtotop, 
				(int) (gridtoleft + gameAct.bmpGrid.getWidth()),
				(int) (gridtotop + gameAct.bmpGrid.getHeight()));
		
		//背景精灵 第3个场景使用
		bgSprite = new BgSprite(this);
		//重置阴影
		shadowSprite = new ShadowSprite(this);
		//重置水花对象
		shuihuaSprite = new ShuiHuaSprite(gameAct.bmpShuihua);
		//重置火焰对象
		fireSprite = new FireSprite(this);
		//初始化右门对象
		rightDoorSprite = new RightDoorSprite(this);
		//重置老Boss对象
		bossSprite = new BossSprite(this);
		//重置老Boss移动对象
		bossKillSprite = new BossKillSprite(this);
				
		//清空所有儿子精灵数组
		arrStaticSprite = new CopyOnWriteArrayList<StaticSprite>();//静态精灵
		// Each list is replaced with a fresh CopyOnWriteArrayList, whose iterators walk a
		// snapshot, so a loop over a list never throws ConcurrentModificationException while
		// entries are added or removed.
		arrArrowSprite = new CopyOnWriteArrayList<ArrowSprite>();//箭按钮
		arrAnimSprite = new CopyOnWriteArrayList<AnimSprite>();//动画精灵
		arrToolSprite = new CopyOnWriteArrayList<ToolSprite>();//铁锹
		arrToolBtnSprite = new CopyOnWriteArrayList<ToolBtnSprite>();//按钮
		arrPathSprite = new CopyOnWriteArrayList<PathSprite>();//路径
		arrBoardSprite = new CopyOnWriteArrayList<BoardSprite>();//牌子
		arrBompSprite = new CopyOnWriteArrayList<BompSprite>();//地雷
		arrFixedToolSprite = new CopyOnWriteArrayList<FixedToolSprite>();//残骸
		arrJiangshiSprite = new CopyOnWriteArrayList<JiangshiSprite>();//僵尸
		arrKulouSprite = new CopyOnWriteArrayList<KulouSprite>();//骷髅
		arrMarkSprite = new CopyOnWriteArrayList<MarkSprite>();//快速和建议标记
		arrHandSprite = new CopyOnWriteArrayList<HandSprite>();//提示小手
		arrHuodanSprite = new CopyOnWriteArrayList<HuodanSprite>();//火弹
		arrDot1Sprite = new CopyOnWriteArrayList<DotSprite>();//拓展点点
		
		//拓展点点实例化
		for(int i = 0; i < dotsCount; i ++) {
			DotSprite sprite = new DotSprite(this, i);
			// nextInt needs a positive bound, which the grid bitmap's size supplies; each dot
			// lands in [gridtoleft, gridtoleft + gridWidth) and the matching vertical range.
			sprite.fX = gridtoleft + random.nextInt((int)gridWidth);
			sprite.fY = gridtotop + random.nextInt((int)gridHeight);
			arrDot1Sprite.add(sprite);
		}
		
		//解析关卡数据文件内容
		parseMap();
		//实例化line数组
		refreshArrPathSprite(); 
		//提示位置对象
		iPromptPosition = Integer.parseInt(mapInfo[33]);
		// The tutorial hand points at mapInfo[33], so parseMap must have run; parseMap also reads
		// mapInfo[33 + k] for the per-tool prompt hands.
		handSprite = new HandSprite(this,iPromptPosition);
		
		// Stops a Go-arrow animation left running from a finished tutorial, so the new attempt
		// starts with the arrow hidden.
		if(gameAct.goHandAnim != null && gameAct.goHandAnim.isRunning()) {
			gameAct.goHandAnim.stop();
			gameAct.imgvGoHand.setVisibility(View.GONE);
		}
		//游戏开始计时
		startTime = System.currentTimeMillis();	
		// Copies the toolNum that parseMap has just set.
		remainToolNum = toolNum;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The first creation starts the draw thread; a later creation only clears the pause flag
		// on the same thread.
		if (mThread == null) {
			mThread = new DrawThread(holder, this);
			mThread.start();
		} else {
			mThread.bThreadPause = false;
		}
	}

	/**
	 * Size changes are ignored, so the layout values stay as initData computed them.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread != null) {
			// The thread is paused, not ended, so surfaceCreated can resume it.
			mThread.bThreadPause = true;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The pan moves 5 dp per frame until iCanvasfX reaches bgTranslateDistance; then the
		// direction flips and it moves back 10 dp per frame until it is no longer negative. With
		// density 2 and a distance of -400, the way out takes 40 frames and the way back 20.
		if(bTranslateCanvas) {
			if(bCavansTranslatRright == false) {
				if(iCanvasfX > bgTranslateDistance) {
					iCanvasfX -= 5 * Constant.DENSITY_LOCAL;
				} else {
					bCavansTranslatRright = true;
				}
			} else {
				if(iCanvasfX < 0) {
					iCanvasfX += 10 * Constant.DENSITY_LOCAL;
				} 
			}
		}
		// The translation applies to everything drawn after it, so the backgrounds, grid and
		// sprites all move together.
		canvas.translate(iCanvasfX, 0);
		// The black fill covers whatever the previous frame left before the backgrounds are drawn.
		canvas.drawColor(Color.BLACK);
		
		// Each scene has its own background. Scene 0 stacks the background, empty pool and water,
		// then the dots; scene 1 draws two background layers and the dots; scene 2 draws bgSprite
		// under bmpBg; any other scene draws no background.
		switch (GameActivity.scene) {
		case 0:
			canvas.drawBitmap(gameAct.bmpBg, 0, 0, null);
			canvas.drawBitmap(gameAct.bmpPoolEmpty, pooltoleft, pooltotop, null);
			canvas.drawBitmap(gameAct.bmpPoolWater, pooltoleft, pooltotop, null);
			//画点点
			for(DotSprite dotSprite : arrDot1Sprite) {
				dotSprite.draw(canvas);
			}
			break;
		case 1:
			canvas.drawBitmap(gameAct.bmpBg, 0, 0, null);
			canvas.drawBitmap(gameAct.bmpBg1, 0, 0, null);
			//画点点
			for(DotSprite dotSprite : arrDot1Sprite) {
				dotSprite.draw(canvas);
			}
			break;
		case 2:
			bgSprite.draw(canvas);
			canvas.drawBitmap(gameAct.bmpBg, 0, 0, null);
			break;
		default:
			break;
		}
		
		//画网格
		canvas.drawBitmap(gameAct.bmpGrid, gridtoleft, gridtotop, null);
		shadowSprite.draw(canvas);
		//遍历画工具动画遮罩
		for(AnimSprite sprite : arrAnimSprite) {
			sprite.draw(canvas);
		}
		//遍历画残骸
		for(FixedToolSprite sprite :arrFixedToolSprite) {
			sprite.draw(canvas);
		}
		//遍历画地雷
		for(BompSprite sprite :arrBompSprite) {
			sprite.draw(canvas);
		}
		
		//画工具
		for(ToolSprite sprite :arrToolSprite) {
			sprite.draw(canvas);
		}
		//如果不是第4关 则重画显示按钮组的工具
		if(GameActivity.currentLevel != 3) {
			for(ToolSprite sprite :arrToolSprite) {
				if(arrToolBtnSprite.get(sprite.index).btnShow) {
					sprite.draw(canvas);
				}
			}
		}
		
		for(StaticSprite sprite : arrStaticSprite) {
			sprite.draw(canvas);
		}
		//遍历画箭精灵
		for(ArrowSprite sprite :arrArrowSprite) {
			sprite.draw(canvas);
		}
		//遍历画牌子
		int i = 0;
		for(BoardSprite sprite : arrBoardSprite) {
			// Only the last board in the list is drawn with bStrech set; each earlier board is
			// reset to false on every frame.
			if(i < arrBoardSprite.size() - 1) {
				sprite.bStrech = false;
			} else {
				sprite.bStrech = true;
			}
			sprite.draw(canvas);
			i ++;
		}
		
		//遍历画火弹精灵
		for(HuodanSprite sprite :arrHuodanSprite) {
			sprite.draw(canvas);
		}

		//画炮弹
		if(paoSprite != null) {
			paoSprite.draw(canvas);
		}
		//画轨迹线
		for(PathSprite sprite : arrPathSprite) {
			sprite.draw(canvas);
		}
		
		//画首神果
		if(shoushenguoSprite != null) {
			shoushenguoSprite.draw(canvas);
		}
		
		//画僵尸
		for(JiangshiSprite sprite : arrJiangshiSprite) {
			sprite.draw(canvas);
		}
		//画骷髅
		for(KulouSprite sprite :arrKulouSprite) {
			sprite.draw(canvas);
		}
		
		
		//画按钮
		for(ToolBtnSprite sprite : arrToolBtnSprite) {
			sprite.draw(canvas);	
		}
		//画建议标记
		for(MarkSprite sprite : arrMarkSprite) {
			sprite.draw(canvas);
		}
		//画手
		//画第一教学页面的帮助小手
		if(GameActivity.currentLevel < 4 && GameActivity.scene==0) {
			// Tutorial levels draw the single helper hand; in other levels the per-tool prompt
			// hands appear only while bShowPrompt is set.
			handSprite.draw(canvas);
		}else if(GameActivity.bShowPrompt){
			for(HandSprite sprite : arrHandSprite) { 
				sprite.draw(canvas);
			}
		}
		// Characters, doors and effect sprites are drawn last, so they appear over the grid and
		// all tools.
		bossSprite.draw(canvas);
		chickenSprite.draw(canvas);
		rightDoorSprite.draw(canvas);
		leftDoorSprite.draw(canvas);
		shuihuaSprite.draw(canvas);
		fireSprite.draw(canvas);
		bossKillSprite.draw(canvas);
	}

	/**
	 * 记录重复Touch 次数
	 */
	int sameTouchCount = 0;
	/**
	 * sameTouchCount above counts touches on the prompted cell in tutorial level 2; each even
	 * count sets this flag and switches the hand to the button hint.
	 */
	boolean bBtnShowSwitch = false; //工具按钮显示开关 
	/**
	 * 触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles one pointer by action. DOWN selects or places a tool and presses buttons, MOVE
		// drags the selected tool, and UP applies button actions, opens or closes button groups
		// and drops a dragged tool. Every path returns true, so the view keeps receiving the rest
		// of the gesture.
		super.onTouchEvent(event);
		float fTouch_x = event.getX();
		float fTouch_y = event.getY();
		//工具在网格的纵列横行索引位置。0-5 0-5
		int tool_x = (int) ((fTouch_x - gridtoleft) / Constant.STOCK);
		int tool_y = (int) ((fTouch_y - gridtotop) / Constant.STOCK);
		// i is the mapInfo index of the cell. The first three entries are header values, so column
		// 2, row 1 is entry 1*6 + 2 + 3 = 11.
		int i = tool_y * 6 + tool_x + 3;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// With touch disabled, a DOWN does nothing further; MOVE and UP are handled separately
			// below.
			if(GameActivity.touchable == false){
				break;
			}
			
			//教程引导相关
			if(GameActivity.currentLevel < 4 && GameActivity.scene == 0){
				// Level 1 accepts only the prompted cell, and touching it ends the help, locks
				// touch and starts the Go arrow. Level 2 also accepts only that cell but just
				// counts the touches, switching the hand to the button hint on each even one, such
				// as the 2nd and 4th.
				switch (GameActivity.currentLevel) {
					case 1:
						if(tool_y * 6 + tool_x == iPromptPosition) {
							handSprite.iState = HandSprite.STATE_INVISIBLE;
							bFinishHelp = true;
							GameActivity.touchable = false;//设置不可触动
							gameAct.goHandAnim.start(); //Go箭头动画开始
							gameAct.imgvGoHand.setVisibility(View.VISIBLE);
						}else{
							return true;//如果不是指定位点 则禁止触屏动作
						}
						break;
					case 2:
						if(tool_y * 6 + tool_x == iPromptPosition) {
							sameTouchCount ++ ;
							if(sameTouchCount % 2 == 0) {
								bBtnShowSwitch = true;
								handSprite.iState = HandSprite.STATE_SHOW_BTN;
							}
						}else{
							return true;//如果不是指定位点 则禁止触屏动作
						}
						break;
				default:
						break;
				}
			}
			//两个对象矩形交检测
			if(gridRect_btn.contains((int)fTouch_x, (int) fTouch_y)) {
				if(gridRect.contains((int)fTouch_x, (int) fTouch_y)) {
					shadowSprite.setTouchState(tool_x, tool_y, true);
				} 
			} else {
				//如果没有触到网格内 则将第一个显示中的按钮组隐藏
				for(ToolBtnSprite btnSprite :arrToolBtnSprite) {
					if(btnSprite.btnShow) {
						btnSprite.btnShow = false;
						break;
					}
				}
				return true;
			}
		
			//将触碰到的图标 设置为要移动的目标工具
			Iterator<ToolSprite> iteratorMD = arrToolSprite.iterator();
			// Finds the tool on the touched cell. The float fX/fY compare exactly with the int
			// column and row because placed tools store whole numbers. The starting cell is kept
			// so that an invalid drop can restore it.
			while(iteratorMD.hasNext()) {
				ToolSprite sprite = iteratorMD.next();
				//为toolSprite赋值
				if(sprite.fX == tool_x && sprite.fY == tool_y) {
					currentMoveSprite = sprite;
					currentMoveSprite.isMoving = false;
					original_x = (int) sprite.fX;
					original_y = (int) sprite.fY;
					// The rectangle spans STOCK/4 to 3*STOCK/4 of the cell on each axis; with a 60
					// px cell that is a 30 px square inset 15 px.
					originalRect.set(
							(int)(gridtoleft + (original_x * Constant.STOCK)+  Constant.STOCK / 4),
							(int)(gridtotop + (original_y * Constant.STOCK) + Constant.STOCK / 4),
							(int)(gridtoleft + (original_x * Constant.STOCK)+  Constant.STOCK * 3 / 4),
							(int)(gridtotop + (original_y * Constant.STOCK) + Constant.STOCK * 3 / 4));
				}  
			}
			Iterator<ToolSprite> iterator = arrToolSprite.iterator();
			while(iterator.hasNext()) {
				ToolSprite sprite = iterator.next();
				if(GameActivity.currentLevel == 3 && GameActivity.scene==0) {
					break; //第4关没有 工具按钮组
				}
				//如果是按下的小锤子图标按钮
				if(arrToolBtnSprite.get(sprite.index).btnShow && 
				   arrToolBtnSprite.get(sprite.index).toolBtnDelRect.contains((int)fTouch_x, (int) fTouch_y)) {
					// Pressing a visible delete or change button only swaps in the pressed bitmap
					// here; the action itself runs on ACTION_UP over the same button.
					SoundManager.getInstance().playSound(SoundManager.CLICKBTN);
					shadowSprite.setTouchState(tool_x, tool_y, false);
					arrToolBtnSprite.get(sprite.index).bmpToolBtnDel = gameAct.bmpToolBtnDelPressed;
					break;
				//如果是按下的机器人图标按钮
				} else if(arrToolBtnSprite.get(sprite.index).btnShow && 
						  arrToolBtnSprite.get(sprite.index).toolBtnChangeRect.contains((int)fTouch_x, (int) fTouch_y)) {
					SoundManager.getInstance().playSound(SoundManager.CLICKBTN);
					shadowSprite.setTouchState(tool_x, tool_y, false);
					arrToolBtnSprite.get(sprite.index).bmpToolBtnChange = gameAct.bmpToolBtnChangePressed;
					break;
				}
				//如果是空格或关卡默认提供的工具
				if(i >= 0 && i < mapInfo.length && (mapInfo[i].equals("a") || mapInfo[i].equals("k1"))) {
					//未能显示包括：未被点击添加过 或者添加到网格中的工具
					if(!sprite.show) {
						// A tap on a free cell that is "a" or "k1" puts the first tool with show
						// false there.
						if(gridRect.contains((int)fTouch_x, (int) fTouch_y)) {
								
							//判断网格中是否有未被移动的工具占据
							boolean isEmpty = true;
							// Any tool already on the cell blocks placement; continue moves to the
							// next tool, which meets the same check.
							for(ToolSprite toolSprite : arrToolSprite) {
								if(toolSprite.fX == tool_x && toolSprite.fY == tool_y) {
									isEmpty = false;
								}
							}
							if(!isEmpty) {
								continue;
							}
							// Placing a tool sets its column and row, shows it with the b3 bitmap,
							// moves its button group next to it, records its map index, marks the
							// cell "b3" and rebuilds the route. The break stops one tap from
							// placing two tools.
							sprite.fX = tool_x;
							sprite.fY = tool_y;
							sprite.bmp = gameAct.bmpTool2;
							arrToolBtnSprite.get(sprite.index).setBtnRect(tool_x, tool_y);
							sprite.show = true;
							remainToolNum --;
							gameAct.tvToolNum.setText(String.valueOf(remainToolNum));
							sprite.mapIndex = i;
							mapInfo[i] = "b3";
							refreshArrPathSprite();
							break;
						}
					}
					//如果是空白网格按下 且当前有btn显示中
					boolean isEmpty = true;
					for(ToolSprite toolSprite : arrToolSprite) {
						if(toolSprite.fX == tool_x && toolSprite.fY == tool_y) {
							isEmpty = false;
						}
					}
					// A tap on an empty cell while this tool's button group is open closes the
					// first open group.
					if(arrToolBtnSprite.get(sprite.index).btnShow && isEmpty ) {
						//隐藏第一个显示中的按钮组
						for(ToolBtnSprite btnSprite : arrToolBtnSprite) {
							if(btnSprite.btnShow) {
								btnSprite.btnShow = false;
								break;
							}
						}
					}
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			//第4关及以后
			Log.v("gameView", "------------------------>action_move");
			// Dragging works from level 3 of scene 0 on and in every other scene, so tutorial
			// levels 0 to 2 never move tools.
			if(GameActivity.currentLevel >= 3 || GameActivity.scene != 0) {
				for(ToolBtnSprite btnSprite : arrToolBtnSprite) {
					// 将按钮组复位
					if(btnSprite.btnShow) {
						// A button shown pressed goes back to its normal bitmap as soon as the
						// finger moves.
						btnSprite.bmpToolBtnDel = gameAct.bmpToolBtnDel;
						btnSprite.bmpToolBtnChange = gameAct.bmpToolBtnChange;
					}
				}
				// Once the finger leaves the middle of the start cell, the tool follows it in
				// screen pixels and all button groups close. fX/fY stay in pixels until ACTION_UP
				// snaps or restores them.
				if(currentMoveSprite != null && !originalRect.contains((int) fTouch_x, (int) fTouch_y)) {
					currentMoveSprite.fX = fTouch_x;
					currentMoveSprite.fY = fTouch_y;
					currentMoveSprite.isMoving = true;
					shadowSprite.isPressed = false;
					for(ToolBtnSprite toolBtn : arrToolBtnSprite) {
						if(toolBtn.btnShow) {
							toolBtn.btnShow = false;
						}
					}
				}
			}
			break;
		
		case MotionEvent.ACTION_UP:
			boolean isBtnTouched = false;
			// The touch shadow is cleared first, even when touch is disabled and the UP is
			// swallowed below.
			shadowSprite.setTouchState(tool_x, tool_y, false);
			
			for(ToolSprite sprite : arrToolSprite) {
				if(GameActivity.touchable == false){
					return true; //return之 禁止触屏事件
				}
				if(GameActivity.currentLevel == 3 && GameActivity.scene==0) {
					break; //第四关没有工具按钮组
				}
				// Delete released: outside tutorial level 2 the tool goes back to the pool with
				// show false and fX/fY -1, remainToolNum goes up, its cell becomes "a" again and
				// the route is rebuilt. Clearing currentMoveSprite skips the drop code below; in
				// tutorial level 2 this button does nothing.
				if(arrToolBtnSprite.get(sprite.index).btnShow && 
				   arrToolBtnSprite.get(sprite.index).toolBtnDelRect.contains((int)fTouch_x, (int) fTouch_y)) {
					
					if(GameActivity.currentLevel != 2 || GameActivity.scene != 0) {
						isBtnTouched = true;
						arrToolBtnSprite.get(sprite.index).bmpToolBtnDel = gameAct.bmpToolBtnDel;
						arrToolBtnSprite.get(sprite.index).bmpToolBtnChange = gameAct.bmpToolBtnChange;
						arrToolBtnSprite.get(sprite.index).btnShow = false;
						arrToolBtnSprite.get(sprite.index).setBtnRect(tool_x, tool_y);
						sprite.show = false;
						sprite.fX = -1;
						sprite.fY = -1;
						remainToolNum ++;
						gameAct.tvToolNum.setText(String.valueOf(remainToolNum));
						mapInfo[sprite.mapIndex] = "a";
						refreshArrPathSprite();
						currentMoveSprite = null;
					}
					break;
				} else if(arrToolBtnSprite.get(sprite.index).btnShow && 
						  arrToolBtnSprite.get(sprite.index).toolBtnChangeRect.contains((int)fTouch_x, (int) fTouch_y)) {
					// Change released: the tool switches between b3 (bmpTool2) and b4 (bmpTool1),
					// which getPath treats as the two turn shapes, and the route is rebuilt. In
					// tutorial level 2 this is the step that completes the help.
					isBtnTouched = true;
					arrToolBtnSprite.get(sprite.index).bmpToolBtnChange = gameAct.bmpToolBtnChange;
					arrToolBtnSprite.get(sprite.index).bmpToolBtnDel = gameAct.bmpToolBtnDel;
					if(mapInfo[sprite.mapIndex].equals("b4")) {
						sprite.bmp = gameAct.bmpTool2;
						mapInfo[sprite.mapIndex] = "b3";
					} else {
						sprite.bmp = gameAct.bmpTool1;
						mapInfo[sprite.mapIndex] = "b4";
					}
					refreshArrPathSprite();
					if(GameActivity.currentLevel == 2 && GameActivity.scene==0) {
						handSprite.iState = HandSprite.STATE_INVISIBLE;
						bFinishHelp = true;
						GameActivity.touchable = false;//设置不可触动
						gameAct.goHandAnim.start(); //Go箭头动画开始
						gameAct.imgvGoHand.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			gameAct.tvToolNum.setText(String.valueOf(remainToolNum));
			shadowSprite.setTouchState(tool_x, tool_y, false);
			
			//显示或隐藏按钮,没有按下按钮时
			for(ToolSprite sprite : arrToolSprite) {
				// Runs only when the gesture began on a tool and no button was released. The tool
				// on the release cell opens or closes its button group unless it was dragged, but
				// tutorial level 2 never closes an open group; every other group is then closed,
				// except in level 3, which has none.
				if(currentMoveSprite == null || isBtnTouched) {
					break;
				}
				if(sprite.fX == tool_x && sprite.fY == tool_y) {
					//判断是否没有移动过 
					if(currentMoveSprite.isMoving || GameActivity.currentLevel == 3 && GameActivity.scene==0){
						
					} else {
						if(!arrToolBtnSprite.get(sprite.index).btnShow) {
							arrToolBtnSprite.get(sprite.index).btnShow = true;
						} else {
							if(GameActivity.currentLevel != 2 || GameActivity.scene != 0) {
								arrToolBtnSprite.get(sprite.index).btnShow = false;
							}
						}
					}
					//循环处理剩余btn
					for(ToolSprite sp : arrToolSprite) {
						if(sp.index != sprite.index && (GameActivity.currentLevel != 3 || GameActivity.scene != 0)) {
							arrToolBtnSprite.get(sp.index).btnShow = false;
						}
					}
					break;
				}
			}
			
			//整个工具移动的UP
			if(currentMoveSprite != null) {
				// Up to three checks below can send the tool back to (original_x, original_y), and
				// each one clears bIsValid; only a valid drop moves the tool's token in mapInfo.
				currentMoveSprite.isMoving = false;
				boolean bIsValid = true;
				
				// The first check accepts a release inside the grid (except on level 3), anywhere
				// in scenes other than 0, or on the prompted cell. The tool snaps to the release
				// cell only from level 3 on or outside scene 0; in level 3 of scene 0 only the
				// prompted cell passes, and reaching it finishes the help.
				if((gridRect.contains((int) fTouch_x, (int) fTouch_y) && GameActivity.currentLevel != 3) || 
				   GameActivity.scene != 0 || tool_y * 6 + tool_x == iPromptPosition) {
					if(GameActivity.currentLevel > 2 || GameActivity.scene != 0) {
						currentMoveSprite.fX = tool_x;
						currentMoveSprite.fY = tool_y;
						if(GameActivity.currentLevel != 3 || GameActivity.scene != 0) {
							arrToolBtnSprite.get(currentMoveSprite.index).setBtnRect(tool_x, tool_y);
						}
						//第4关 设置帮助
						if(GameActivity.currentLevel == 3 && GameActivity.scene==0) {
							handSprite.iState = HandSprite.STATE_INVISIBLE;
							bFinishHelp = true;
							GameActivity.touchable = false;//设置不可触动
							gameAct.goHandAnim.start(); //Go箭头动画开始
							gameAct.imgvGoHand.setVisibility(View.VISIBLE);
						}
					}
				} else {
					bIsValid = false;
					currentMoveSprite.fX = original_x;
					currentMoveSprite.fY = original_y;
					if(GameActivity.currentLevel != 3 || GameActivity.scene != 0) {
						arrToolBtnSprite.get(currentMoveSprite.index).setBtnRect(original_x, original_y);
					}
				}
					
				//目标格子不可放置或在网格外 则复位
				if((i >= 0 && i < mapInfo.length && !mapInfo[i].equals("a") && !mapInfo[i].startsWith("k"))
						|| !gridRect.contains((int) fTouch_x, (int) fTouch_y)) {
					// The second check needs a target token of "a" or one starting with "k", and a
					// release inside the grid. A b3 or b4 tool dropped back on its own cell fails
					// here, because that cell holds its own token, so mapInfo is left unchanged.
					currentMoveSprite.fX = original_x;
					currentMoveSprite.fY = original_y;
					if(GameActivity.currentLevel != 3 || GameActivity.scene != 0) {
						arrToolBtnSprite.get(currentMoveSprite.index).setBtnRect(original_x, original_y);
					}
					bIsValid = false;
				}
				
				//如果已经存在不能覆盖
				for(ToolSprite sprite : arrToolSprite) {
					if(currentMoveSprite == null) {
						break;
					}
					// The third check makes sure no other tool is on the final cell.
					if(currentMoveSprite.index != sprite.index && 
					   currentMoveSprite.fX == sprite.fX && currentMoveSprite.fY == sprite.fY) {
						
						currentMoveSprite.fX = original_x;
						currentMoveSprite.fY = original_y;
						if(GameActivity.currentLevel != 3 || GameActivity.scene != 0) {
							arrToolBtnSprite.get(currentMoveSprite.index).setBtnRect(original_x, original_y);
						}
						bIsValid = false;
					}
				}
				
				if(bIsValid == true) {
					if(GameActivity.currentLevel != 2 || GameActivity.scene != 0) {
						// A valid move outside tutorial level 2 turns the old cell into "a" and
						// gives the new cell the tool's token, with "k1" becoming "b3". For
						// example, moving a b4 from entry 11 to 17 leaves 11 = "a" and 17 = "b4".
						String str = mapInfo[currentMoveSprite.mapIndex];
						mapInfo[currentMoveSprite.mapIndex] = "a";
						currentMoveSprite.mapIndex = i;
						if(str.equals("k1")){
							str = "b3";
						}
						mapInfo[currentMoveSprite.mapIndex] = str;
						refreshArrPathSprite();
					}
				}
				//工具停止移动 复位
				currentMoveSprite = null;
			} 
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The cell the dragged tool started in, restored on an invalid drop.
	 */
	private int original_x;
	private int original_y;
	/**
	 * The number of "g" tokens parseMap counted; getPath checks their order only while fewer than
	 * this many have been met.
	 */
	private int shunxuNum;
	/**
	 * Set at the end of initGame; setScore measures the elapsed time from it.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * 解析关卡数据文件 即mapInfo
	 */
	private void parseMap() {
		// Counters that number the Kulou and Huodan sprites, the running entry index, and the pao
		// entry found in the first pass.
		int iCountHuodan = 0;
		int iCountKulou = 0;
		int index = 0;
		int j = 0;
		int paoPos = 0;
		// The map is the string resource named level<scene>_<level>, such as level1_5, split on
		// commas. Entry 0 is the start row, 1 the exit row and 2 the tool count; entries 3 to 32
		// are the grid cells in row order, six per row, and entries from 33 on are the prompt
		// cells per tool.
		mapInfo = gameAct.getString(gameAct.getResources().getIdentifier((
				"level" + GameActivity.scene + "_"
						+ GameActivity.currentLevel), "string", gameAct
						.getPackageName())).split(",");
		//找到炮的位置
		for(String s : mapInfo) {
			// The first pass finds the pao entry, so Huodan paths for "m" cells can start from it
			// even when an "m" comes earlier in the map.
			if(s.equals("n")) {
				paoPos = j;
				break;
			}
			j ++;
		}

		for(String string : mapInfo) {
			//startPosition start_x;
			if (index == 0) {
				// Start row r gives startPosition r*6 and puts the chicken 20 dp left of the
				// screen edge on that row. The left door sits on the same row, raised by 70 dp in
				// scenes 0 and 1 and by 40 dp in scene 2.
				startPosition = Integer.parseInt(string) * 6; 
				
				float startIndex_x = 0 - 20 * Constant.DENSITY_LOCAL;
				float startIndex_y = gridtotop + (Integer.parseInt(string) * Constant.STOCK);
				chickenSprite = new ChickenSprite(this, startIndex_x, startIndex_y);
				if(GameActivity.scene == 0) {
					float x = 0;
					float y = pooltotop + (Integer.parseInt(string) * Constant.STOCK) - 70 * Constant.DENSITY_LOCAL;
					leftDoorSprite = new LeftDoorSprite(gameAct, x, y);
				} else if(GameActivity.scene == 1) {
					float x = 0;
					float y = pooltotop + (Integer.parseInt(string) * Constant.STOCK) - 70 * Constant.DENSITY_LOCAL;
					leftDoorSprite = new LeftDoorSprite(gameAct, x, y);
				} else if(GameActivity.scene == 2) {
					float x = 0;
					float y = pooltotop + (Integer.parseInt(string) * Constant.STOCK) - 40 * Constant.DENSITY_LOCAL;
					leftDoorSprite = new LeftDoorSprite(gameAct, x, y);
				}
				
			} else if (index == 1) {
				// The bridge is placed six cells right of the pool's left edge plus 10 dp, on the
				// exit row.
				endY = Integer.parseInt(string);
				Bitmap bmp = gameAct.bmpBridge;
				//终点的桥 放在网格右侧
				float x = pooltoleft + Constant.STOCK * 6 + 10 * Constant.DENSITY_LOCAL;
				float y = endY * Constant.STOCK + gridtotop + 2 * Constant.DENSITY_LOCAL;
				StaticSprite sprite = new StaticSprite(bmp, x, y);
				arrStaticSprite.add(sprite);
			} else if (index == 2){
				//工具数量
				toolNum = Integer.parseInt(string);
				// Tool k, button group k and one mark are created together, so tool and group
				// share index k. Outside the tutorial each tool also gets a prompt hand at
				// mapInfo[33 + k]; with 2 tools these are entries 33 and 34.
				for(int k = 0; k < toolNum;k++) {
					ToolSprite sprite = new ToolSprite(this, k);
					arrToolSprite.add(sprite);
					ToolBtnSprite btnSprite = new ToolBtnSprite(this, k);
					arrToolBtnSprite.add(btnSprite);
					MarkSprite markSprite = new MarkSprite(this);
					arrMarkSprite.add(markSprite);
					//第四关及后续 且不是教学的时候
					if((GameActivity.currentLevel > 3 && GameActivity.scene==0) || GameActivity.scene != 0) {
						int promptPosition = Integer.parseInt(mapInfo[33 + k]);
						HandSprite handSprite = new HandSprite(this, promptPosition);
						handSprite.iState = HandSprite.STATE_SHOW_TOOL;
						arrHandSprite.add(handSprite);
					}
				}
			} else if (string.equals("b1")) {
				// A cell's entry index maps to the grid as cell = index - 3, column cell % 6, row
				// cell / 6; entry 10 gives cell 7, column 1, row 1. b1 and b2 both draw a fixed
				// raft, with b1 rotated.
				Bitmap bmp = gameAct.bmpRaft;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				FixedToolSprite sprite = new FixedToolSprite(this, bmp, x, y);
				sprite.rotateSprite();
				arrFixedToolSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
					
			} else if (string.equals("b2")) {
				Bitmap bmp = gameAct.bmpRaft;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				FixedToolSprite sprite = new FixedToolSprite(this, bmp, x, y);
				arrFixedToolSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
				
			} else if (string.equals("k1")) {
				// A "k1" tool stores grid units like a placed tool, starts shown, and has index 0,
				// so button lookups for it use group 0. It is not counted in toolNum.
				ToolSprite sprite = new ToolSprite(this, 0);
				sprite.fX = (index - 3) % 6;
				sprite.fY = (index - 3) / 6;
				sprite.mapIndex = index;
				sprite.show = true;
				sprite.isMoving = false;
				arrToolSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
			} else if (string.equals("e1")) {
				// The four arrow tokens get rotations e1 180, e2 -90, e3 0 and e4 90. getPath
				// pairs them with directions 1, 2, 0 and 3, where 0 is +1 cell, 1 is -1, 2 is -6
				// and 3 is +6.
				Bitmap bmp = gameAct.bmpArrows;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				ArrowSprite sprite = new ArrowSprite(bmp, x, y, 180F);
				arrArrowSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
				
			} else if (string.equals("e2")) {
				Bitmap bmp = gameAct.bmpArrows;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				
				ArrowSprite sprite = new ArrowSprite(bmp, x, y, -90F);
				arrArrowSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
				
			} else if (string.equals("e3")) {
				Bitmap bmp = gameAct.bmpArrows;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				ArrowSprite sprite = new ArrowSprite(bmp, x, y, 0F);
				arrArrowSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
			} else if (string.equals("e4")) {
				Bitmap bmp = gameAct.bmpArrows;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				ArrowSprite sprite = new ArrowSprite(bmp, x, y, 90F);
				arrArrowSprite.add(sprite);
				MarkSprite markSprite = new MarkSprite(this);
				arrMarkSprite.add(markSprite);
			} else if (string.equals("c")) {
				Bitmap[] bmp = gameAct.bmpFire;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK - Constant.STOCK + 8 * Constant.DENSITY_LOCAL;// 火焰动画画在工具网格的上一行
				AnimSprite sprite = new AnimSprite(bmp, x, y);
				arrAnimSprite.add(sprite);
			} else if (string.equals("d")) {
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				BompSprite sprite = new BompSprite(this, x, y);
				arrBompSprite.add(sprite);
			} else if (string.equals("n")) {
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				paoSprite = new PaoSprite(this, x, y);
			} else if (string.equals("j")) {
				// Each "j" is a hole; getPath pairs holes by scanning forward from the one
				// entered.
				Bitmap[] bmp = gameAct.bmpHole;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				AnimSprite sprite = new AnimSprite(bmp, x, y);
				arrAnimSprite.add(sprite);
			} else if (string.equals("f")) {
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				JiangshiSprite sprite = new JiangshiSprite(this, x, y, false);
				arrJiangshiSprite.add(sprite);
			} else if (string.startsWith("g")) {
				// Each "g" token adds to shunxuNum, and its second character, such as '2' in "g2",
				// becomes the label getPath checks the order against.
				shunxuNum ++;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				JiangshiSprite sprite = new JiangshiSprite(this, x, y, true);
				sprite.Text = String.valueOf(string.charAt(1));
				arrJiangshiSprite.add(sprite);
			} else if (string.equals("m")) {
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				KulouSprite sprite = new KulouSprite(this, x, y);
				// The Kulou and Huodan numbers rise together, so Huodan n flies from the pao cell
				// to Kulou n.
				iCountKulou++;
				sprite.index = iCountKulou - 1;
				arrKulouSprite.add(sprite);
				
				float x_start = gridtoleft + (paoPos - 3) % 6 * Constant.STOCK;
				float y_start = gridtotop + (paoPos - 3) / 6 * Constant.STOCK;
				float x_end = gridtoleft + (index - 3) % 6 * Constant.STOCK;
				float y_end = gridtotop + (index - 3) / 6 * Constant.STOCK;
				HuodanSprite huodanSprite = new HuodanSprite(this, x_start, y_start, x_end, y_end);
				iCountHuodan++;
				huodanSprite.index = iCountHuodan - 1;
				arrHuodanSprite.add(huodanSprite);
				

			} else if (string.equals("h")) {
				Bitmap[] bmp = gameAct.bmpShoushenguo; 
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				shoushenguoSprite = new ShoushenguoSprite(bmp, x, y);
			} else if (string.startsWith("i")) {
				// Every token that starts with "i" gets the same bmpXiguan image, whatever its
				// other characters are.
				Bitmap bmp = gameAct.bmpXiguan;
				float x = gridtoleft + ((index - 3) % 6) * Constant.STOCK;
				float y = gridtotop + ((index - 3) / 6) * Constant.STOCK;
				StaticSprite sprite = new StaticSprite(bmp, x, y);
				arrStaticSprite.add(sprite);
			}
			// Numeric prompt entries from 33 on start with no letter tested above, so they create
			// nothing.
			index ++;
		}
	}
	
	/**
	 * 炮的开火现象
	 */
	public Handler mHandler = new Handler() {
			
		// The handler is bound to the looper of the thread that builds the view. msg.what is a
		// Huodan index: that Huodan becomes visible and the pao turns to face it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			arrHuodanSprite.get(msg.what).bShow = true;
			paoSprite.degrees = arrHuodanSprite.get(msg.what).degrees + 90;//角度加90
		}
	};
	
	/**
	 * The number of ordered "g" cells met so far on the route being built; refreshArrPathSprite
	 * resets it.
	 */
	private int iShunxuCount;
	/**
	 * 获得鸡所有路径位置对象路径数组
	 * @param position 工具地图位置索引
	 */
	public void getPath(int position) {
		//base-case
		if(position < 0 || position > 30) { //超出网格范围则返回
			// Positions are grid cells, row*6 + column; a negative position or one above 30 ends
			// the route, so stepping up from row 0 stops it.
			return;
		}
		
		// Adds one PathSprite for each cell the chicken enters, then recurses into the next cell
		// in the direction chosen here; the route ends at the first cell it may not enter.
		mapInfoIndex = position + 3;//地图索引
		for(PathSprite sprite : arrPathSprite) {
			//如果判断在此位置对象是箭位置对象
			if(sprite.isArrow){
				// An arrow cell already on the route ends it unless the cell now holds "a" or "f",
				// so two arrows pointing at each other cannot recurse without end.
				int pos = sprite.iPy * 6 + sprite.iPx;
				if(position == pos && !(mapInfo[mapInfoIndex].equals("a") || mapInfo[mapInfoIndex].equals("f"))){
					return;
				}
			}
		}
		
		//收神果条件验证
		boolean bHasShowshenguo = false;
		// An "i" cell can be entered only after the route has passed an "h" cell, and an "m" cell
		// only after it has passed an "n" cell.
		for(PathSprite sprite : arrPathSprite) {
			if(mapInfo[sprite.iPy * 6 + sprite.iPx + 3].equals("h")) {
				bHasShowshenguo = true;
				break;
			}
		}
		if(!bHasShowshenguo && mapInfo[mapInfoIndex].startsWith("i")) {
			return;
		}
		
		//黑炮条件验证
		boolean bHasPao = false;
		for(PathSprite sprite : arrPathSprite) {
			if(mapInfo[sprite.iPy * 6 + sprite.iPx + 3].equals("n")) {
				bHasPao = true;
				break;
			}
		}
		if(!bHasPao && mapInfo[mapInfoIndex].equals("m")) {
			return;
		}
		//防止路径从一行的边缘折到另一行
		if(position == tempStartPosition || ((position % 6 != 0 || pathSprite.currentDirection != 0) 
				&& (position % 6 != 5 || pathSprite.currentDirection != 1))) {
			// Row-wrap guard: a step to the right that lands in column 0, or to the left that
			// lands in column 5, has crossed a row edge and ends the route. Moving right from cell
			// 11 gives 12, and 12 % 6 == 0. The first call skips the guard through
			// tempStartPosition.
			tempStartPosition = -1;
			pathSprite = new PathSprite(this);
			if(arrPathSprite.size() > 0) {
				// lastPathSprite becomes the previous step; on the first call it is still the seed
				// made by refreshArrPathSprite.
				lastPathSprite = arrPathSprite.get(arrPathSprite.size() - 1);
			}
		} else {
			return;
		}
		//按顺序的僵尸：顺序不对则停止
		if(mapInfo[mapInfoIndex].startsWith("g") && iShunxuCount < shunxuNum) {
			// Each "g" met raises the count, and the route stops unless the cell's digit equals
			// it, so g1 must come before g2. Once shunxuNum cells have been counted, later "g"
			// cells pass without a check.
			iShunxuCount ++;
			if(!(String.valueOf(iShunxuCount)).equals((String.valueOf(mapInfo[mapInfoIndex].charAt(1))))) {
				return;
			}
		}
		
		if(mapInfo[mapInfoIndex].equals("a") || mapInfo[mapInfoIndex].equals("f")  || mapInfo[mapInfoIndex].startsWith("g") || mapInfo[mapInfoIndex].equals("h") || mapInfo[mapInfoIndex].equals("n") || mapInfo[mapInfoIndex].equals("m") || mapInfo[mapInfoIndex].startsWith("i")) {
			if(lastPathSprite.currentDirection == 1){
				pathSprite.currentDirection = 1;
				pathSprite.bmp = gameAct.bmpLine;
				pathSprite.setPosition(position % 6, position / 6);
				if(mapInfo[mapInfoIndex].equals("h")) {
					pathSprite.bShowshen = true;
				}
				arrPathSprite.add(pathSprite);
				position--;
			} else if(lastPathSprite.currentDirection == 0) {
				pathSprite.currentDirection = 0;
				pathSprite.bmp = gameAct.bmpLine;
				pathSprite.setPosition(position % 6, position / 6);
				arrPathSprite.add(pathSprite);
				position++;
			} else if(lastPathSprite.currentDirection == 2) {
				pathSprite.currentDirection = 2;
				pathSprite.bmp = gameAct.bmpLine;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(90F);
				arrPathSprite.add(pathSprite);
				position -= 6;
			} else if (lastPathSprite.currentDirection == 3) {
				pathSprite.currentDirection = 3;
				pathSprite.bmp = gameAct.bmpLine;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(90F);
				arrPathSprite.add(pathSprite);
				position += 6;
			} 
		} else if(mapInfo[mapInfoIndex].equals("b2") || mapInfo[mapInfoIndex].equals("b4")) {
			//转弯
			if(lastPathSprite.currentDirection == 1) {
				// b2 and b4 turn 1 to 2, 0 to 3, 2 to 1 and 3 to 0, so a route entering with
				// direction 0 (+1) leaves going +6.
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 2;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(90F);
				arrPathSprite.add(pathSprite);
				position -= 6;
			} else if(lastPathSprite.currentDirection == 0) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 3;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(-90F);
				arrPathSprite.add(pathSprite);
				position += 6;
			} else if(lastPathSprite.currentDirection == 2) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 1;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(-90F);
				arrPathSprite.add(pathSprite);
				position --;
			} else if(lastPathSprite.currentDirection == 3) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 0;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(90F);
				arrPathSprite.add(pathSprite);
				position++;
			} 
		}  else if(mapInfo[mapInfoIndex].equals("b1") || mapInfo[mapInfoIndex].equals("b3")) {
			// b1 and b3 turn the other way: 1 to 3, 0 to 2, 2 to 0 and 3 to 1.
			if(lastPathSprite.currentDirection == 1) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 3;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(180F);
				arrPathSprite.add(pathSprite);
				position += 6;
			} else if(lastPathSprite.currentDirection == 0) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 2;
				pathSprite.setPosition(position % 6, position / 6);
				arrPathSprite.add(pathSprite);
				position -= 6;
			} else if(lastPathSprite.currentDirection == 2) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 0;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.rotateSprite(180F);
				arrPathSprite.add(pathSprite);
				position++;
			} else if(lastPathSprite.currentDirection == 3) {
				pathSprite.bmp = gameAct.bmpTurnLine;
				pathSprite.currentDirection = 1;
				pathSprite.setPosition(position % 6, position / 6);
				arrPathSprite.add(pathSprite);
				position--;
			} 
		} else if(mapInfo[mapInfoIndex].startsWith("e")) {
			// Arrows set their own direction whatever the incoming one is and leave bmp null;
			// isArrow lets a later visit end the route.
			if(mapInfo[mapInfoIndex].equals("e1")) {
				pathSprite.bmp = null;
				pathSprite.currentDirection = 1;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.isArrow = true;
				arrPathSprite.add(pathSprite);
				position--;
			} else if(mapInfo[mapInfoIndex].equals("e2")) {
				pathSprite.bmp = null;
				pathSprite.currentDirection = 2;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.isArrow = true;
				arrPathSprite.add(pathSprite);
				position -= 6;
			} else if(mapInfo[mapInfoIndex].equals("e3")) {
				pathSprite.bmp = null;
				pathSprite.currentDirection = 0;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.isArrow = true;
				arrPathSprite.add(pathSprite);
				position++;
			} else if (mapInfo[mapInfoIndex].equals("e4")) {
				pathSprite.bmp = null;
				pathSprite.currentDirection = 3;
				pathSprite.setPosition(position % 6, position / 6);
				pathSprite.isArrow = true;
				arrPathSprite.add(pathSprite);
				position += 6;
			} 
			//能继续走，那就递归吧
			getPath(position);
			return;
		} else if(mapInfo[mapInfoIndex].equals("j")){
			// A hole adds an entry step, then scans forward from its own entry for the next "j",
			// wrapping from entry 32 back to 3; the first "j" found is the cell itself. With holes
			// at entries 10 and 20, entering 20 scans 20 to 32, wraps and finds 10. A lone hole
			// meets itself again after the wrap and exits where it entered.
			int sameCount = 0;//传门个数
			pathSprite.currentDirection = lastPathSprite.currentDirection;
			pathSprite.bmp = null;
			pathSprite.iPx = position % 6;
			pathSprite.iPy = position / 6;
			pathSprite.bChuanyueEnter = true; //传入点
			arrPathSprite.add(pathSprite);
			
			//查找相通的另一个门
			for(int i = mapInfoIndex; i < 33; i ++) {
				if(mapInfo[i].equals("j")) {
					sameCount ++;
				}
				// From the last cell on it goes on at the first, cell 0 (index 3).
				if(sameCount == 1 && i == 32) {
					i = 2;
				}
				if(sameCount == 2) {
					position = i - 3;
					break;
				}
			}
			
			// The exit step keeps the entry direction, and the route goes on one cell past the
			// exit hole.
			pathSprite = new PathSprite(this);
			if(arrPathSprite.size() > 0){
				lastPathSprite = arrPathSprite.get(arrPathSprite.size() - 1);
			}
		
			pathSprite.bmp = null;
			pathSprite.currentDirection = lastPathSprite.currentDirection;
			pathSprite.setPosition(position % 6, position / 6);
			arrPathSprite.add(pathSprite);
			
			//从传出点沿原方向继续前进
			if(lastPathSprite.currentDirection == 0) {
				position++;
			} else if (lastPathSprite.currentDirection == 1) {
				position--;
			} else if (lastPathSprite.currentDirection == 2) {
				position -= 6;
			} else if (lastPathSprite.currentDirection == 3) {
				position += 6;
			}
		
			getPath(position);
			return;
		} else {
			//其他格子不能通过
			return;
		}
		//能继续走，那就递归吧
		getPath(position);
	}
	
	/**
	 *  拿空线数组
	 */
	public void refreshArrPathSprite(){
		// Rebuilds the route from nothing. The seed step has iPx -1 and the start row, and
		// tempStartPosition lets the first getPath call skip the row-wrap guard.
		arrPathSprite.clear();
		lastPathSprite = new PathSprite(this);
		lastPathSprite.iPx = -1;//标记第一步
		lastPathSprite.iPy = Integer.parseInt(mapInfo[0]);
		tempStartPosition = startPosition;
		// The ordered count restarts, so the g-order check applies to this route alone.
		iShunxuCount = 0;
		getPath(startPosition);
	}
	
	
	/**
	 * 判断各个对象有无拿到对象
	 */
	public void setArrMarkSprite() {
		//将一些建议标记设置为false
		int i  = 0;
		// Takes marks in parseMap's creation order, giving fixed pieces the first marks, tools the
		// next and arrows the rest, and flags each mark whose element lies on a route cell.
		MarkSprite sprite;
		for(FixedToolSprite fixTool : arrFixedToolSprite) {
			sprite = arrMarkSprite.get(i++);
			sprite.fX = fixTool.fX;
			sprite.fY = fixTool.fY;
			//计算获得其对应索引位置
			int mark_iPx = (int) ((sprite.fX - gridtoleft) / Constant.STOCK);
			int mark_iPy = (int) ((sprite.fY - gridtotop) / Constant.STOCK);
			for(PathSprite pathSprite : arrPathSprite) {
				if(pathSprite.iPx == mark_iPx && pathSprite.iPy == mark_iPy) {
					sprite.bIsShowMark = true;
				}
			}
		}
		for(ToolSprite tool : arrToolSprite) {
			sprite = arrMarkSprite.get(i++);
			sprite.fX = tool.fX * Constant.STOCK + gridtoleft;
			sprite.fY = tool.fY * Constant.STOCK + gridtotop;
			for(PathSprite pathSprite : arrPathSprite) {
				if(pathSprite.iPx == tool.fX && pathSprite.iPy == tool.fY) {
					sprite.bIsShowMark = true;
				}
			}
			
		}
		for(ArrowSprite arrow : arrArrowSprite) {
			//计算获得其对应索引位置
			sprite = arrMarkSprite.get(i++);
			sprite.fX = arrow.fX;
			sprite.fY = arrow.fY;
			int mark_iPx = (int) ((sprite.fX - gridtoleft) / Constant.STOCK);
			int mark_iPy = (int) ((sprite.fY - gridtotop) / Constant.STOCK);
			for(PathSprite pathSprite : arrPathSprite) {
				if(pathSprite.iPx == mark_iPx && pathSprite.iPy == mark_iPy) {
					sprite.bIsShowMark = true;
				}
			}
		}
		
		// The flags are then inverted: flags set during the scan are cleared, and any still clear
		// are set and raise bShowToast. With two tools, one on the route, the first mark is
		// cleared, the second is shown, and bShowToast becomes true.
		for(MarkSprite sp : arrMarkSprite) {
			if(sp.bIsShowMark) {
				sp.bIsShowMark = false;
			} else {
				bShowToast = true;
				sp.bIsShowMark = true;
			}
		}
	}
	
	/**
	 * 获得分数
	 */
	public void setScore() {
		endTime = System.currentTimeMillis();
		// The score drops by 10 per second: 12,345 ms elapsed gives 10 * 12345 / 1000 = 123 in
		// long division, so score = MAX_TIME - 123.
		score = (int) (Constant.MAX_TIME - (10 * (endTime - startTime) / 1000));
	}
}
