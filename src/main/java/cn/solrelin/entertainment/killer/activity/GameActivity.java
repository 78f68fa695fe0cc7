/*
 * Runs one level of the game: it decodes and scales the sprite bitmaps for the chosen scene, puts
 * a GameView under an inflated button layout, and runs a 90-second countdown. Two background
 * workers drive it. A Timer ticks once a second and, when time runs out, posts
 * MSG_RESULT_DIALOG_SHOW. A thread posts MSG_GO_PROMPT every 400 ms, so mHandler makes the Go
 * button and mark image blink on the UI thread. Results from ResultActivity (request 0) and
 * PromptActivity (request 1) come back through onActivityResult, which advances, replays or leaves
 * the level, while the static flags such as timeFlag and touchable are shared with GameView and
 * switched by the lifecycle callbacks.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.sprite.BossSprite;
import cn.solrelin.entertainment.killer.sprite.HandSprite;
import cn.solrelin.entertainment.killer.sprite.ToolBtnSprite;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;
import cn.solrelin.entertainment.killer.view.GameView;
import cn.solrelin.util.EMUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏主界面
 */
public class GameActivity extends Activity {

	/**
	 * Set by the countdown task when time runs out, so the result screen is requested once rather
	 * than on every later tick at zero; this class never clears it.
	 */
	public boolean bDialogShow;//显示对话框
	/**
	 * Counts Go presses made with no tools left; from the second such press on, the chicken's
	 * drawSpeed is forced to 1.
	 */
	public int iCountClick;//点击成功 次数
	public int[] promptLevel;//需要提示的 关卡
	
	public Bitmap bmpBg;
	public Bitmap bmpBg1;
	/**
	 * Eight frames, filled only for scene 2; in other scenes the array stays allocated but its
	 * slots stay null, which recycleBmp tolerates.
	 */
	public Bitmap[] bmpBg2;//背景
	public Bitmap[] bmpLeftDoor;
	public Bitmap[] bmpRightDoor;
	public Bitmap bmpPoolEmpty;	
	public Bitmap bmpPoolWater;
	public Bitmap bmpGrid;
	public Bitmap bmpRaft;//鹅
	public Bitmap bmpBoard;
	public Bitmap bmpHorizontalBoard;
	public Bitmap bmpVerticalBoard;
	public Bitmap bmpArrows;
	public Bitmap bmpBridge;
	public Bitmap bmpTool;
	public Bitmap bmpTool1;
	public Bitmap bmpTool2;
	public Bitmap bmpLine;
	public Bitmap bmpTurnLine;
	public Bitmap bmpOnFire1;
	public Bitmap bmpOnFire2;
	public Bitmap bmpMark;
	public Bitmap bmpToolBtnDel;
	public Bitmap bmpToolBtnDelPressed;
	public Bitmap bmpToolBtnChange;
	public Bitmap bmpToolBtnChangePressed;
	public Bitmap bmpXiguan;
	public Bitmap[] bmpDots1;
	public Bitmap[] bmpDots01;
	public Bitmap[] bmpDots02;
	public Bitmap[] bmpChickenRight;
	public Bitmap[] bmpChickenLeft;
	public Bitmap[] bmpChickenDown;
	public Bitmap[] bmpChickenUp;
	public Bitmap[] bmpShuihua;
	public Bitmap[] bmpFire;
	public Bitmap[] bmpBomp;
	public Bitmap[] bmpHole;
	public Bitmap[] bmpShoushenguo;
	public Bitmap[] bmpDaimao;
	public Bitmap[] bmpShunxu;
	public Bitmap[] bmpBompBurst;
	public Bitmap[] bmpKill;
	public Bitmap[] bmpHand;
	public Bitmap[] bmpBossSleep;
	public Bitmap[] bmpBossDead;
	public Bitmap[] bmpBossAttact;
	public Bitmap[] bmpBossKill;//boss
	public Bitmap[] bmpPao;//炮弹
	public Bitmap[] bmpHuodan;
	public Bitmap[] bmpKulou;
	
	/**
	 * Created in onCreate after the bitmaps are decoded; many handlers here read and change its
	 * public fields directly.
	 */
	public GameView gameView;

	public SoundManager soundMgr;
	private View gameLayout;
	public TextView tvLevel;//当前 关卡
	public TextView tvToolNum;//当前 可使用 道具 数量
	public ImageView imgvGoHand;
	public ImageView imgvMark;
	public AnimationDrawable goHandAnim;

	private ProgressBar timeProgress;//时间倒计时
	private Timer timer;
	private Thread thread;
	/**
	 * Loop condition of the blink thread: set true in initData and false in onDestroy, after which
	 * the loop ends within one 400 ms sleep.
	 */
	private boolean bThreadFlag;

	public AnShaXingDongApp app;

	/**
	 * Level number, read from the launching intent's flags and raised in onActivityResult when the
	 * player moves to the next level.
	 */
	public static int currentLevel;
	public static int scene;
	public static boolean bMusicOn;
	public static boolean bShowPrompt;
	public static boolean showPromptDialog;
	/**
	 * Gate for the countdown: the timer task only decrements while it is true, and onPause,
	 * gotoPromptDialog and a Go press with no tools left all clear it.
	 */
	public static boolean timeFlag;
	/**
	 * While false, each blink tick resets the Go button and hides the mark; it is cleared when the
	 * chicken starts moving and set again when the prompt screen closes.
	 */
	public static boolean touchable;
	public boolean bThroughAllTool;//ture 直接提示 未通过过当前关卡位置
	private boolean bAllSetShow;
	private boolean bShowMark;
	/**
	 * Seconds left in the level; it is also written straight into the progress bar, and start,
	 * next level and replay reset it to 90.
	 */
	public static int timeRemain;

	private Button btnGo;
	private Button btnPrompt;
	private Button btnSet;
	private Button btnMusic;
	private Button btnReplay;
	
	private TranslateAnimation btnMusicShowAnim;
	private TranslateAnimation btnMusicGoneAnim;
	private TranslateAnimation btnReplayShowAnim;
	private TranslateAnimation btnReplayGoneAnim;
	
	private Toast toast1;
	private Toast toast2;
	private static final int TAG_BTN_GO = 0;
	private static final int TAG_BTN_SET = 1;
	private static final int TAG_BTN_REPLAY = 2;
	private static final int TAG_BTN_MUSIC = 3;
	private static final int TAG_BTN_PROMPT = 4;

	public static final int MSG_PROMPT_DIALOG_SHOW = 2;
	public static final int MSG_RESULT_DIALOG_SHOW = 3;
	public static final int MSG_GO_PROMPT = 4;

	/**
	 * Blink tick counter: the Go press resets it to 0, and the blink thread clears bShowMark once
	 * it passes 10.
	 */
	private int count;
	/**
	 * Tracks which of the two Go backgrounds is showing, so the no-tools blink can alternate
	 * between them.
	 */
	private boolean bBgGoPressd;
	private Resources res;
	/**
	 * Created on the UI thread, so handleMessage runs there; the timer and blink threads post
	 * message codes here to get the matching UI work done.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROMPT_DIALOG_SHOW:
				gotoPromptDialog();
				break;
			case MSG_RESULT_DIALOG_SHOW:
				gotoResultActivity();
				break;
			// With touches allowed, scene 0 levels 1 to 3 change nothing. Elsewhere, with tools
			// left the Go button keeps its selector and the mark toggles each tick while bShowMark
			// is set. With no tools left, the Go background alternates between normal and pressed,
			// one flash per 800 ms.
			case MSG_GO_PROMPT:
				if (touchable) {
					if (scene != 0 || currentLevel >= 4) {
						if (gameView.remainToolNum > 0) {//道具未使用完毕
							btnGo.setBackgroundResource(R.drawable.btn_go_selector);
							if (bShowMark) {
								if (imgvMark.getVisibility() == View.VISIBLE) {
									imgvMark.setVisibility(View.GONE);
								} else {
									imgvMark.setVisibility(View.VISIBLE);
								}
							}else {
								imgvMark.setVisibility(View.GONE);
							}
						} else if (bBgGoPressd) {
							bBgGoPressd = false;
							btnGo.setBackgroundResource(R.drawable.btn_go);
						} else {
							bBgGoPressd = true;
							btnGo.setBackgroundResource(R.drawable.btn_go_pressed);
						}
					}
				} else {
					btnGo.setBackgroundResource(R.drawable.btn_go_selector);
					imgvMark.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: initData sets res and scene, which initBitmap reads, and initView
		// needs gameView and the overlay layout to exist before it can look up views and read
		// toolNum.
		super.onCreate(savedInstanceState);
		Log.e("tag_Ansha", "------------->onCreate");
		// The no-title feature has to be requested before any content view is set, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		initData();
		initBitmap();
		gameView = new GameView(this);
		// GameView becomes the base content, and addContentView below stacks the inflated button
		// layout on top of it, filling the screen.
		setContentView(gameView);Log.e("tagAnsha", "------------onCreat");
		LayoutInflater inflater = LayoutInflater.from(this);
		gameLayout = inflater.inflate(R.layout.gamelayout, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The overlay's touch listener returns false, so it only reacts to touch-down and leaves
		// the event unconsumed.
		gameLayout.setOnTouchListener(mTouch);
		addContentView(gameLayout, params);

		initView();
		initAnim();

	}

	/**
	 * Looks up the overlay views, gives each button an integer tag so the single mClick listener
	 * can switch on it, and starts the countdown timer and the blink thread; it runs once, from
	 * onCreate.
	 */
	private void initView() {
		tvLevel = (TextView) gameLayout.findViewById(R.id.tv_level);
		tvLevel.setText(String.valueOf(currentLevel));
		tvToolNum = (TextView) gameLayout.findViewById(R.id.tools_num);
		tvToolNum.setText(String.valueOf(gameView.toolNum));
		
		imgvGoHand = (ImageView) findViewById(R.id.imgv_gohand);
		// The image view's background must be an animation-list drawable, otherwise this cast
		// fails.
		goHandAnim = (AnimationDrawable) imgvGoHand.getBackground();
		
		imgvMark = (ImageView) findViewById(R.id.imgv_mark);

		btnGo = (Button) findViewById(R.id.btn_go);
		btnGo.setTag(TAG_BTN_GO);
		btnGo.setOnClickListener(mClick);
		btnPrompt = (Button) findViewById(R.id.btn_promopt);
		btnPrompt.setTag(TAG_BTN_PROMPT);
		btnPrompt.setOnClickListener(mClick);
		btnSet = (Button) findViewById(R.id.btn_set);
		btnSet.setTag(TAG_BTN_SET);
		btnSet.setOnClickListener(mClick);
		btnMusic = (Button) findViewById(R.id.btn_music);
		btnMusic.setTag(TAG_BTN_MUSIC);
		btnMusic.setOnClickListener(mClick);
		btnReplay = (Button) findViewById(R.id.btn_replay);
		btnReplay.setTag(TAG_BTN_REPLAY);
		btnReplay.setOnClickListener(mClick);

		timeProgress = (ProgressBar) findViewById(R.id.time_progress);

		// Runs on the Timer's own thread every 1000 ms from the start. With timeFlag true, 90
		// ticks bring timeRemain from 90 to 0, and the next tick marks the game over and posts the
		// result message once.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (timeFlag) {
					if (timeRemain > 0) {
						timeRemain--;
						timeProgress.setProgress(timeRemain);
					} else {
						if (!bDialogShow) {
							bDialogShow = true;
							gameView.isgameover = true;
							mHandler.sendEmptyMessage(MSG_RESULT_DIALOG_SHOW);//gotoResultActivity()
						}
					}
				}
			}
		};

		timer = new Timer();
		timer.schedule(task, 0, 1000);
		
		// Each pass posts one MSG_GO_PROMPT and sleeps 400 ms. After a Go press resets count to 0,
		// the check only passes on the 12th pass, about 4.8 s later, which is how long the mark
		// keeps blinking.
		thread = new Thread() {
			public void run() {
				super.run();
				while (bThreadFlag) {
					if (count++ > 10) {
						count = 0;
						bShowMark = false;
					}
					mHandler.sendEmptyMessage(MSG_GO_PROMPT);
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Shared by all four slide animations, which it tells apart by identity. A button is enabled
	 * only when its slide-in ends, and it is hidden and disabled only when its slide-out ends.
	 */
	private AnimationListener animListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == btnMusicShowAnim) {
				btnMusic.setEnabled(true); 
			}
			if (animation == btnMusicGoneAnim) {
				btnMusic.setVisibility(View.GONE);
				btnMusic.setEnabled(false);
			}
			if (animation == btnReplayShowAnim) {
				btnReplay.setEnabled(true);
			}
			if (animation == btnReplayGoneAnim) {
				btnReplay.setVisibility(View.GONE);
				btnReplay.setEnabled(false);
			}
		}
	};

	/**
	 * Slide distances are multiples of Constant.DENSITY_DEFAULT, with music moving twice as far as
	 * replay. Fill-after keeps each button at its end position once the 500 ms slide finishes.
	 */
	private void initAnim() {
		btnMusicShowAnim = new TranslateAnimation(0, 0, 100*Constant.DENSITY_DEFAULT, 0);
		btnMusicShowAnim.setDuration(500);
		btnMusicShowAnim.setFillAfter(true);//保持动画 播放结束状态
		btnMusicShowAnim.setAnimationListener(animListener);
		
		btnMusicGoneAnim = new TranslateAnimation(0, 0, 0, 100*Constant.DENSITY_DEFAULT);
		btnMusicGoneAnim.setDuration(500);
		btnMusicGoneAnim.setFillAfter(true);
		btnMusicGoneAnim.setAnimationListener(animListener);
		
		btnReplayShowAnim = new TranslateAnimation(0, 0, 50*Constant.DENSITY_DEFAULT, 0);
		btnReplayShowAnim.setDuration(500);
		btnReplayShowAnim.setFillAfter(true);
		btnReplayShowAnim.setAnimationListener(animListener);

		btnReplayGoneAnim = new TranslateAnimation(0, 0, 0, 50*Constant.DENSITY_DEFAULT);
		btnReplayGoneAnim.setDuration(500);
		btnReplayGoneAnim.setFillAfter(true);
		btnReplayGoneAnim.setAnimationListener(animListener);
	}

	/**
	 * Reads the level and scene from the launching intent and resets the per-level counters. It
	 * also runs the once-a-day hint refresh, keyed on the stored last-load date.
	 */
	private void initData() {
		app = (AnShaXingDongApp) getApplicationContext();
		res = getResources();
		Intent intent = getIntent();
		// The level travels in the intent's flags field rather than in an extra.
		currentLevel = intent.getFlags();//获取 当前关卡数
		bMusicOn = app.getMusicState();
		soundMgr = SoundManager.getInstance();
		soundMgr.loadSoundRes(getApplicationContext());
		// The launching intent must carry a "scene" extra, because getExtras() returns null when
		// an intent has no extras at all.
		scene = getIntent().getExtras().getInt("scene");
		bAllSetShow = false;
		bThreadFlag = true;
		bShowMark = false;
		bThroughAllTool = true;
		iCountClick = 0;
		timeRemain = 90;
		promptLevel = new int[]{1,2,3,4,10,13,20,39,53,63,73};

		// The date is compared as a yyyy-MM-dd string, so any change of calendar day, or the first
		// run, counts as a new day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = new Date(System.currentTimeMillis());
		String now_date = formatter.format(nowDate);//系统时间 格式化

		// On a new day, levels 1 to MAX_LEVEL of the current scene get their hint re-enabled,
		// except scene 0 levels 1 to 3, and the hint count rises by one, for example from 2 to 3.
		// Because the date is saved below whatever the scene, a second scene opened the same day
		// does not get its hints reset.
		if (!app.getLastloadDate().equals(now_date)) {// 初次加载 ；跨天；重置所有关卡状态
			for (int i = 1; i <= Constant.MAX_LEVEL; i++) {
				if (scene == 0 && i < 4) {//更新 所有关卡提示按钮状态
					app.saveHelp(scene, i, false);
				} else {
					app.saveHelp(scene, i, true);
				}
			}
			Toast toast = Toast.makeText(this, res.getString(R.string.STR_TISHI1), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			app.savaHelpNum(app.getHelpNum() + 1);//获取提示;每日增加一次 提示
		}
		app.saveLoadDate(now_date);//保存最后打开日期
	}

	/**
	 * Each bitmap is scaled by Constant.SCALE in both axes. Backgrounds and the grid use filtered
	 * scaling, while sprites use unfiltered scaling, which keeps hard pixel edges.
	 */
	private void initBitmap() {
		Matrix matrix = new Matrix();
		
		// The background is looked up by name, so each scene needs a drawable called bg_game plus
		// its number; scene 1, for example, needs "bg_game1".
		String sID = String.format("%s%d", "bg_game", scene);
		int iRes = res.getIdentifier(sID, "drawable", getPackageName());
		bmpBg = BitmapFactory.decodeResource(res, iRes);
		bmpBg = Bitmap.createScaledBitmap(bmpBg, (int)(bmpBg.getWidth() * Constant.SCALE), (int)(bmpBg.getHeight() * Constant.SCALE), true);//全屏缩放比例		
		
		bmpBg2 = new Bitmap[8];
		
		// Scenes 0 and 2 share bg_grid, while scene 1 uses bg_grid1 plus an extra layer in bmpBg1.
		// Only scene 2 fills bmpBg2, and any other scene value leaves bmpGrid null.
		switch (scene) {
		case 0:
			bmpGrid = BitmapFactory.decodeResource(res, R.drawable.bg_grid);
			bmpGrid = Bitmap.createScaledBitmap(bmpGrid, (int)(bmpGrid.getWidth() * Constant.SCALE), (int)(bmpGrid.getHeight() * Constant.SCALE), true);//缩放比例
			break;
		case 1:
			bmpBg1 = BitmapFactory.decodeResource(res, R.drawable.bg_game1_1);
			bmpBg1 = Bitmap.createScaledBitmap(bmpBg1, (int)(bmpBg1.getWidth() * Constant.SCALE), (int)(bmpBg1.getHeight() * Constant.SCALE), true);//缩放比例
			
			bmpGrid = BitmapFactory.decodeResource(res, R.drawable.bg_grid1);
			bmpGrid = Bitmap.createScaledBitmap(bmpGrid, (int)(bmpGrid.getWidth() * Constant.SCALE), (int)(bmpGrid.getHeight() * Constant.SCALE), true);//缩放比例
			break;
		case 2:
			bmpGrid = BitmapFactory.decodeResource(res, R.drawable.bg_grid);
			bmpGrid = Bitmap.createScaledBitmap(bmpGrid, (int)(bmpGrid.getWidth() * Constant.SCALE), (int)(bmpGrid.getHeight() * Constant.SCALE), true);//缩放比例
			
			EMUtil.decodeBmp(getApplicationContext(), bmpBg2, "bg_game2_", true);
			break;
		default:
			break;
		}
		
		bmpLeftDoor = new Bitmap[4];
		// Door and boss prefixes include the scene number, so scene 1 asks for "leftdoor1_"; the
		// frames below them use fixed prefixes shared by all scenes.
		EMUtil.decodeBmp(getApplicationContext(), bmpLeftDoor, "leftdoor" + scene +"_", true);
		
		bmpRightDoor = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpRightDoor, "rightdoor" + scene +"_", true);
		
		bmpBossSleep = new Bitmap[8];
		EMUtil.decodeBmp(getApplicationContext(), bmpBossSleep, "boss_sleep" + scene +"_", true);
		
		bmpBossDead = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpBossDead, "boss_dead" + scene +"_", true);
		
		bmpBossAttact = new Bitmap[5];
		EMUtil.decodeBmp(getApplicationContext(), bmpBossAttact, "boss_attack" + scene +"_", true);
		
		
		bmpPoolEmpty = BitmapFactory.decodeResource(res, R.drawable.poolempty);
		bmpPoolEmpty = Bitmap.createScaledBitmap(bmpPoolEmpty, (int)(bmpPoolEmpty.getWidth() * Constant.SCALE), (int)(bmpPoolEmpty.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpPoolWater = BitmapFactory.decodeResource(res, R.drawable.poolwater);
		bmpPoolWater = Bitmap.createScaledBitmap(bmpPoolWater, (int)(bmpPoolWater.getWidth() * Constant.SCALE), (int)(bmpPoolWater.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpRaft = BitmapFactory.decodeResource(res, R.drawable.raft);
		bmpRaft = Bitmap.createScaledBitmap(bmpRaft, (int)(bmpRaft.getWidth() * Constant.SCALE), (int)(bmpRaft.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpArrows = BitmapFactory.decodeResource(res, R.drawable.arrows);
		bmpArrows = Bitmap.createScaledBitmap(bmpArrows, (int)(bmpArrows.getWidth() * Constant.SCALE), (int)(bmpArrows.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpBridge = BitmapFactory.decodeResource(res, R.drawable.bridge);
		bmpBridge = Bitmap.createScaledBitmap(bmpBridge, (int)(bmpBridge.getWidth() * Constant.SCALE), (int)(bmpBridge.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpTool = BitmapFactory.decodeResource(res, R.drawable.tool);
		bmpTool = Bitmap.createScaledBitmap(bmpTool, (int)(bmpTool.getWidth() * Constant.SCALE), (int)(bmpTool.getHeight() * Constant.SCALE), false);//缩放比例
		// bmpTool1 is the same object as bmpTool, not a copy. bmpTool2 is a new bitmap rotated 90
		// degrees about its centre.
		bmpTool1 = bmpTool;
		matrix.setRotate(90,bmpTool.getWidth()/2, bmpTool.getHeight()/2);
		bmpTool2 = Bitmap.createBitmap(bmpTool, 0, 0, bmpTool.getWidth(), bmpTool.getHeight(), matrix, true);
		
		bmpToolBtnDel = BitmapFactory.decodeResource(res, R.drawable.btn_del_1);
		bmpToolBtnDel = Bitmap.createScaledBitmap(bmpToolBtnDel, (int)(bmpToolBtnDel.getWidth() * Constant.SCALE), (int)(bmpToolBtnDel.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpToolBtnDelPressed = BitmapFactory.decodeResource(res, R.drawable.btn_del_2);
		bmpToolBtnDelPressed = Bitmap.createScaledBitmap(bmpToolBtnDelPressed, (int)(bmpToolBtnDelPressed.getWidth() * Constant.SCALE), (int)(bmpToolBtnDelPressed.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpToolBtnChange = BitmapFactory.decodeResource(res, R.drawable.btn_change_1);
		bmpToolBtnChange = Bitmap.createScaledBitmap(bmpToolBtnChange, (int)(bmpToolBtnChange.getWidth() * Constant.SCALE), (int)(bmpToolBtnChange.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpToolBtnChangePressed = BitmapFactory.decodeResource(res, R.drawable.btn_change_2);
		bmpToolBtnChangePressed = Bitmap.createScaledBitmap(bmpToolBtnChangePressed, (int)(bmpToolBtnChangePressed.getWidth() * Constant.SCALE), (int)(bmpToolBtnChangePressed.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpLine = BitmapFactory.decodeResource(res, R.drawable.line);
		bmpLine = Bitmap.createScaledBitmap(bmpLine, (int)(bmpLine.getWidth() * Constant.SCALE), (int)(bmpLine.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpTurnLine = BitmapFactory.decodeResource(res, R.drawable.turn_line);
		bmpTurnLine = Bitmap.createScaledBitmap(bmpTurnLine, (int)(bmpTurnLine.getWidth() * Constant.SCALE), (int)(bmpTurnLine.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpBoard = BitmapFactory.decodeResource(res, R.drawable.board);
		bmpBoard = Bitmap.createScaledBitmap(bmpBoard, (int)(bmpBoard.getWidth() * Constant.SCALE), (int)(bmpBoard.getHeight() * Constant.SCALE), false);//缩放比例
		bmpHorizontalBoard = bmpBoard;//水平板
		// setRotate replaces the matrix contents instead of adding to them, so reusing the matrix
		// from the tool rotation still gives exactly 90 degrees here.
		matrix.setRotate(90,bmpBoard.getWidth()/2, bmpBoard.getHeight()/2);
		bmpVerticalBoard = Bitmap.createBitmap(bmpBoard, 0, 0, bmpBoard.getWidth(), bmpBoard.getHeight(), matrix, true);//垂直板
		
		bmpOnFire1 = BitmapFactory.decodeResource(res, R.drawable.onfire1);
		bmpOnFire1 = Bitmap.createScaledBitmap(bmpOnFire1, (int)(bmpOnFire1.getWidth()*Constant.SCALE), (int)(bmpOnFire1.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpOnFire2 = BitmapFactory.decodeResource(res, R.drawable.onfire2);
		bmpOnFire2 = Bitmap.createScaledBitmap(bmpOnFire2, (int)(bmpOnFire2.getWidth()*Constant.SCALE), (int)(bmpOnFire2.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpMark = BitmapFactory.decodeResource(res, R.drawable.mark);
		bmpMark = Bitmap.createScaledBitmap(bmpMark, (int)(bmpMark.getWidth()*Constant.SCALE), (int)(bmpMark.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpXiguan = BitmapFactory.decodeResource(res, R.drawable.xiguan);
		bmpXiguan = Bitmap.createScaledBitmap(bmpXiguan,(int)(bmpXiguan.getWidth()*Constant.SCALE), (int)(bmpXiguan.getHeight() * Constant.SCALE), false);//缩放比例
		
		bmpDots01 = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpDots01, "dot01_", true);
		
		bmpDots02 = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpDots02, "dot02_", true);
		
		bmpDots1 = new Bitmap[6];
		EMUtil.decodeBmp(getApplicationContext(), bmpDots1, "dot1_", true);

		bmpChickenRight = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpChickenRight, "chickenright", true);
		
		bmpChickenLeft = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpChickenLeft, "chickenleft", true);
		bmpChickenUp = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpChickenUp, "chickenup", true);
		bmpChickenDown = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpChickenDown, "chickendown", true);

		bmpFire = new Bitmap[6];
		EMUtil.decodeBmp(getApplicationContext(), bmpFire, "fire", true);
		
		bmpBomp = new Bitmap[3];
		EMUtil.decodeBmp(getApplicationContext(), bmpBomp, "bomp", true);
		
		bmpHole = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpHole, "hole", true);

		bmpShoushenguo = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpShoushenguo, "shoushenguo", true);

		bmpDaimao = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpDaimao, "daimao", true);

		bmpShunxu = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpShunxu, "shunxu", true);

		bmpShuihua = new Bitmap[6];
		EMUtil.decodeBmp(getApplicationContext(), bmpShuihua, "shuihua", true);

		bmpBompBurst = new Bitmap[6];
		EMUtil.decodeBmp(getApplicationContext(), bmpBompBurst, "burst", true);

		bmpKill = new Bitmap[8];
		EMUtil.decodeBmp(getApplicationContext(), bmpKill, "chickenkill", true);


		bmpHand = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpHand, "hand", true);

		bmpBossKill = new Bitmap[5];
		EMUtil.decodeBmp(getApplicationContext(), bmpBossKill, "boss_kill", true);
		
		bmpPao = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpPao, "pao_", true);
		
		bmpHuodan = new Bitmap[6];
		EMUtil.decodeBmp(getApplicationContext(), bmpHuodan, "huodan", true);
		
		bmpKulou = new Bitmap[4];
		EMUtil.decodeBmp(getApplicationContext(), bmpKulou, "kulou", true);
	}

	/**
	 * Bitmaps decoded only in some scenes, such as bmpBg1 outside scene 1, are null and are
	 * skipped.
	 */
	private void recycleBmp(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	/**
	 * Expects a non-null array; every array is allocated in initBitmap, even those a scene leaves
	 * unfilled, and null slots are skipped.
	 */
	private void recycleBmp(Bitmap[] bmp) {
		int len = bmp.length;
		for (int i = 0; i < len; i++) {
			if (bmp[i] != null) {
				bmp[i].recycle();
			}
		}
	}

	/**
	 * Frees the pixel memory of every decoded bitmap and is called from onDestroy; Android refuses
	 * to draw a recycled bitmap, so none of these can be shown afterwards.
	 */
	public void recycle() {
		recycleBmp(bmpBg);
		recycleBmp(bmpBg1);
		recycleBmp(bmpPoolEmpty);
		recycleBmp(bmpPoolWater);
		recycleBmp(bmpGrid);
		recycleBmp(bmpRaft);
		recycleBmp(bmpBoard);
		recycleBmp(bmpHorizontalBoard);
		recycleBmp(bmpVerticalBoard);
		recycleBmp(bmpArrows);
		recycleBmp(bmpBridge);
		recycleBmp(bmpTool);
		recycleBmp(bmpTool1);
		recycleBmp(bmpTool2);
		recycleBmp(bmpToolBtnDel);
		recycleBmp(bmpToolBtnDelPressed);
		recycleBmp(bmpToolBtnChange);
		recycleBmp(bmpToolBtnChangePressed);
		recycleBmp(bmpLine);
		recycleBmp(bmpTurnLine);
		recycleBmp(bmpOnFire1);
		recycleBmp(bmpOnFire2);
		recycleBmp(bmpMark);
		recycleBmp(bmpXiguan);
		recycleBmp(bmpDots01);
		recycleBmp(bmpDots02);
		recycleBmp(bmpDots1);
		recycleBmp(bmpBg2);
		recycleBmp(bmpLeftDoor);
		recycleBmp(bmpRightDoor);
		recycleBmp(bmpChickenRight);
		recycleBmp(bmpChickenLeft);
		recycleBmp(bmpChickenDown);
		recycleBmp(bmpChickenUp);
		recycleBmp(bmpShuihua);
		recycleBmp(bmpFire);
		recycleBmp(bmpBomp);
		recycleBmp(bmpHole);
		recycleBmp(bmpShoushenguo);
		recycleBmp(bmpDaimao);
		recycleBmp(bmpShunxu);
		recycleBmp(bmpBompBurst);
		recycleBmp(bmpKill);
		recycleBmp(bmpHand);
		recycleBmp(bmpBossSleep);
		recycleBmp(bmpBossAttact);
		recycleBmp(bmpBossDead);
		recycleBmp(bmpBossKill);
		recycleBmp(bmpPao);
		recycleBmp(bmpHuodan);
		recycleBmp(bmpKulou);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the result screen opened by gotoResultActivity, and 1 is the prompt
		// screen opened by gotoPromptDialog.
		if (requestCode == 0) {
			switch (resultCode) {
			case ResultActivity.TAG_BTN_NEXT://关卡跳转
				// Below the last level, the next level is saved and set up and the countdown
				// restarts. On the last level, the game thread is stopped and SceneActivity opens
				// with the next scene in its flags, capped at 2, which unlocks the next scene. So
				// scene 0 opens scene 1 and saves it, while scene 2 reopens 2 and saves nothing.
				if (currentLevel < Constant.MAX_LEVEL) {
					currentLevel++;
					app.saveCurrentLevel(String.valueOf(currentLevel), scene);
					gameView.initGame();
					tvLevel.setText(String.valueOf(currentLevel));//显示当前关卡
					tvToolNum.setText(String.valueOf(gameView.toolNum));//显示当前关卡 可用道具总数
					timeRemain = 90;
					timeFlag = true;
				}else {
					gameView.mThread.bThreadFlag = false;
					Intent intent = new Intent(gameView.gameAct, SceneActivity.class);
					if (scene+1 < 3) {
						intent.setFlags(scene+1);
					}else {
						intent.setFlags(2);
					}
					if (scene < 2) {
						app.saveOkScene(scene+1);//保存最后打开场景
					}
					gameView.gameAct.startActivity(intent);
					gameView.gameAct.finish();
				}
				break;
			// Replays the same level with a fresh 90-second countdown.
			case ResultActivity.TAG_BTN_REFRESH://重玩当前关卡
				gameView.initGame();
				tvLevel.setText(String.valueOf(currentLevel));
				tvToolNum.setText(String.valueOf(gameView.toolNum));
				timeRemain = 90;
				timeFlag = true;
				break;
			case ResultActivity.TAG_BTN_MENU://返回菜单
				// A success on the final level unlocks the next scene, as the Next path does,
				// before the game thread is stopped and the scene menu opens.
				if (currentLevel <= Constant.MAX_LEVEL) {
					if (gameView.issuccess && currentLevel == Constant.MAX_LEVEL) {
						if (scene < 2) {
							app.saveOkScene(scene+1);
						}
					}
					gameView.mThread.bThreadFlag = false;
					Intent intent = new Intent(this, MenuActivity.class);// 场景选择菜单
					intent.putExtra("scene", scene);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}else if (requestCode == 1) {
			switch (resultCode) {
			case PromptActivity.TAG_BTN_CLOSE:
				// Closing the prompt lets the countdown and touches resume. In scene 0, levels 1
				// and 2 set the hand sprite to show tool placement and level 3 sets it to show
				// moving.
				showPromptDialog = false;
				bShowPrompt = false;
				timeFlag = true;
				touchable = true;
				if (scene == 0) {
					if (currentLevel == 1 || currentLevel == 2) {
						gameView.handSprite.iState = HandSprite.STATE_SHOW_TOOL;
					}
					if (currentLevel == 3) {
						gameView.handSprite.iState = HandSprite.STATE_SHOW_MOVE;
					}
				}
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tagAnsha", "------------->onResume");
		// Android calls onActivityResult before onResume, so coming back from any screen always
		// restarts the countdown here.
		timeFlag = true;
		// Shown on every return, so hints got meanwhile are counted.
		// A stored help count of -1 is shown as 0.
		if (app.getHelpNum() == -1) {// 提示次数为-1时显示0
			btnPrompt.setText("0");
		} else {
			btnPrompt.setText(String.valueOf(app.getHelpNum()));
		}
		// Background music restarts only when it is switched on; the button background always
		// reflects the stored choice.
		if (bMusicOn) {
			btnMusic.setBackgroundResource(R.drawable.btn_music_on_selector);
			soundMgr.playBgSound();
		} else {
			btnMusic.setBackgroundResource(R.drawable.btn_music_off_selector);
		}
		if (gameView.mThread != null) {
			gameView.mThread.bThreadPause = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the countdown, background music and game thread all pause while
		// another screen or the home screen covers this one.
		timeFlag = false;
		if (soundMgr != null) {
			soundMgr.pauseBgSound();
		}
		if (gameView.mThread != null) {
			gameView.mThread.bThreadPause = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the blink loop, frees the bitmaps, releases the sound manager and cancels the
		// per-second timer.
		bThreadFlag = false;
		recycle();
		soundMgr.relase();
		timer.cancel();
	}

	/**
	 * Reached through MSG_RESULT_DIALOG_SHOW, so it runs on the UI thread, and it hands the
	 * level's outcome to ResultActivity. Request code 0 routes the chosen button back to the first
	 * branch of onActivityResult.
	 */
	public void gotoResultActivity() {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("scene", scene);//场景
		intent.putExtra("level", currentLevel);//关卡
		intent.putExtra("score", gameView.score);//分数
		intent.putExtra("issuccess", gameView.issuccess);//是否成功
		intent.putExtra("isgameover", gameView.isgameover);//游戏结束
		startActivityForResult(intent, 0);
	}

	public void gotoPromptDialog() {
		// The showPromptDialog guard makes repeated requests open only one prompt screen; the flag
		// is cleared when that screen returns TAG_BTN_CLOSE.
		if (!showPromptDialog) {
			showPromptDialog = true;
			timeFlag = false;
			Intent intent = new Intent(this, PromptActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Stops the game thread if one exists and returns to the scene's menu, finishing this screen;
	 * the back key uses it.
	 */
	public void gotoMenuActivity() {
		Intent intent = new Intent(this, MenuActivity.class);// 场景选择菜单
		intent.putExtra("scene", scene);
		if (gameView != null) {
			if (gameView.mThread != null) {
				gameView.mThread.bThreadFlag = false;
			}
		}
		startActivity(intent);
		finish();
	}

	private OnClickListener mClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button press plays the click sound first, then switches on the integer tag set
			// in initView.
			soundMgr.playSound(SoundManager.CLICKBTN);
			switch ((Integer)v.getTag()) {
			case TAG_BTN_GO:
				bShowPrompt = false;
				// Go only acts once GameView reports its help sequence finished. It stops the hand
				// animation and closes the first tool-button menu it finds open, at most one.
				if (gameView.bFinishHelp) {
					goHandAnim.stop();
					imgvGoHand.setVisibility(View.GONE);
					
					for (ToolBtnSprite btnSprite : gameView.arrToolBtnSprite) {
						if (btnSprite.btnShow) {
							btnSprite.btnShow = false;
							break;
						}
					}

					// With no tools left, the chicken starts, touches lock, the score is set and
					// the countdown stops. With tools left, a toast appears and the mark starts
					// blinking for about 4.8 s.
					if (gameView.remainToolNum == 0) {//所有道具， 使用完毕	
						gameView.chickenSprite.bGo = true;
						touchable = false;
						gameView.setScore();
						timeFlag = false;
						
						// The first press leaves the speed alone; the second and later presses in
						// this activity, counted from iCountClick at 2, set drawSpeed to 1.
						if (++iCountClick > 1) {
							gameView.chickenSprite.drawSpeed = 1;
						}
						gameView.setArrMarkSprite();

						if (gameView.bShowToast) {
							gameView.bossSprite.setState(BossSprite.STATE_ATTACT);
							
							// Each toast is created once and then only has its text reset, so
							// repeated presses reuse the same Toast object.
							if (toast2 == null) {
								toast2 = Toast.makeText(GameActivity.this, res.getString(R.string.STR_TISHI3), Toast.LENGTH_LONG);
							}else {
								toast2.setText(res.getString(R.string.STR_TISHI3));
							}
							toast2.show();
							bThroughAllTool = false;
						}
					} else {
						bShowMark = true;
						count = 0;
						if (toast1 == null) {
							toast1 = Toast.makeText(GameActivity.this, res.getString(R.string.STR_TISHI4), Toast.LENGTH_LONG);
						}else {
							toast1.setText(res.getString(R.string.STR_TISHI4));
						}
						toast1.show();
					}
				}
				break;
			case TAG_BTN_SET:
				// Toggles the two extra buttons. Showing makes them visible before sliding them
				// in, while hiding only starts the slide-out and leaves animListener to hide and
				// disable them.
				if (!bAllSetShow) {
					bAllSetShow = true;
					btnReplay.setVisibility(View.VISIBLE);
					btnMusic.setVisibility(View.VISIBLE);

					btnReplay.startAnimation(btnReplayShowAnim);
					btnMusic.startAnimation(btnMusicShowAnim);
				} else {
					bAllSetShow = false;
					btnReplay.startAnimation(btnReplayGoneAnim);
					btnMusic.startAnimation(btnMusicGoneAnim);
				}
				break;
			case TAG_BTN_REPLAY://重新开始 当前关卡
				// Resets the level and the countdown but leaves timeFlag as it is, unlike the
				// replay chosen on the result screen.
				gameView.initGame();
				tvLevel.setText(String.valueOf(currentLevel));
				tvToolNum.setText(String.valueOf(gameView.toolNum));
				timeRemain = 90;
				break;
			case TAG_BTN_MUSIC:
				// Flips the music setting, saves it through the app, and updates the button and
				// background music to match.
				if (bMusicOn) {
					bMusicOn = false;
					app.saveMusicState(bMusicOn);//保存音效；关
					btnMusic.setBackgroundResource(R.drawable.btn_music_off_selector);
					soundMgr.pauseBgSound();
				} else {
					bMusicOn = true;
					app.saveMusicState(bMusicOn);//保存音效；开
					btnMusic.setBackgroundResource(R.drawable.btn_music_on_selector);
					soundMgr.playBgSound();
				}
				break;
			case TAG_BTN_PROMPT:
				// Three cases. If the level's hint is unused and the count is 0, PromptActivity
				// opens to offer more hints, with no request code, and the rest is skipped. If the
				// hint is unused and the count is, say, 3, the level is marked used, the count
				// drops to 2 and the hint shows. If the level was already paid for, the hint shows
				// again at no cost; a press while a hint is showing hides it.
				boolean showGetHelp = false;
				if (app.getHelp(scene, currentLevel) && app.getHelpNum() == 0) {//未获得提示机会
					showGetHelp = true;
					Intent intent = new Intent(GameActivity.this, PromptActivity.class);
					intent.putExtra("gethelp_prompt", true);
					startActivity(intent);
				}
				
				if (!bShowPrompt && !showGetHelp && touchable && app.getHelpNum() > -1) {
					if (app.getHelp(scene, currentLevel)) {//是否 可提示
						app.saveHelp(scene, currentLevel, false);//使用后 禁用本关提示
						int num = app.getHelpNum() - 1;
						if (num > -1) {
							btnPrompt.setText(String.valueOf(num));
						}
						app.savaHelpNum(num);
					}
					if (app.getHelpNum() > -1) {
						bShowPrompt = true;
					}else {
						bShowPrompt = false;
					}
				}else {
					bShowPrompt = false;
				}
				break;
			default:
				break;
			}
		}
	};

	private OnTouchListener mTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch-down on the overlay hides the hint and the mark and slides the extra
			// buttons away if they are out.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bShowPrompt = false;
				bShowMark = false;
				imgvMark.setVisibility(View.GONE);
				if (bAllSetShow) {
					bAllSetShow = false;
					btnMusic.startAnimation(btnMusicGoneAnim);
					btnReplay.startAnimation(btnReplayGoneAnim);
				}
			}
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves for the menu and finishes this screen; the key event is still handed to the
		// default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMenuActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
