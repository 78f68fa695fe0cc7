/*
 * Shows the end-of-level screen from the scene, level, score and outcome flags in the launching
 * intent. On success it saves the score and picks one to three stars from the score. It then
 * starts a worker thread that posts a message to mHandler on the UI thread every 500 ms, and each
 * message lights the next star and plays a sound. On game over it shows the failure layout with
 * only the menu and retry buttons. Each button, and the back key, returns its tag constant to the
 * caller as the result code and closes the screen.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;

public class ResultActivity extends Activity {
	/* ============================================ */
	/* 常量区 */
	/* ============================================ */
	public static final int TAG_BTN_REFRESH = 0;
	public static final int TAG_BTN_MENU = 1;
	public static final int TAG_BTN_NEXT = 2;

	/**
	 * This is the message what-code used by the star thread, and also the first star index that
	 * iDialogTemp starts from.
	 */
	private static final int XING = 1;

	/* ============================================ */
	/* 控件区 */
	/* ============================================ */
	private TextView tvScore;
	private ImageView ivXing1;
	private ImageView ivXing2;
	private ImageView ivXing3;
	// 返回主菜单按钮
	private ImageButton btnMenu;
	// 刷新当前关卡按钮
	private ImageButton btnRefresh;
	// 下一关卡按钮
	private ImageButton btnNext;

	/* ============================================ */
	/* 变量区 */
	/* ============================================ */
	// 启动当前界面的Intent
	private Intent intent;
	// 当前游戏的场景、关卡、分数
	private int scene, level, score;
	// 当前游戏的成功或者是失败
	private boolean issuccess, isgameover;
	public AnShaXingDongApp app;
	// 音乐的状态开和关
	boolean bMusicon;
	// 声明游戏最大的关卡值
	int iMaxLevel;
	// 需要显示的星星数量
	private int iXing = 0;
	// 声明显示线程的标识
	private boolean bFlag = false;
	// 声明showdialog的Handler
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XING:
				((ImageView) msg.obj)
						.setImageResource(R.drawable.img_xing_max);
				SoundManager.getInstance().playSound(SoundManager.STAR);
				break;
			}
		}
	};
	// 声明对话框播放的临时变量
	int iDialogTemp = XING;

	/**
	 * Trace for iXing = 2: star 1 is sent, then a sleep, then star 2 is sent, then a sleep. Now
	 * iDialogTemp is 3 > 2, so bFlag turns false and the loop ends after one more sleep, with the
	 * two stars lit 500 ms apart.
	 */
	Runnable dialogThread = new Runnable() {
		public void run() {
			while (bFlag) {
				Message msg = mHandler.obtainMessage();
				msg.what = XING;
				switch (iDialogTemp) {
				case 1:
					msg.obj = ivXing1;
					break;
				case 2:
					msg.obj = ivXing2;
					break;
				case 3:
					msg.obj = ivXing3;
					break;
				}
				// The check comes after msg.obj is picked, so the last message built is discarded
				// instead of sent.
				if (iDialogTemp > iXing) {
					bFlag = false;
				} else {
					msg.sendToTarget();
					iDialogTemp++;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setDialogContentView();
	}

	/**
	 * 初始化的参数
	 */
	private void initData() {
		// 获取AnShaXingDongApp实例
		app = (AnShaXingDongApp) getApplicationContext();
		bMusicon = app.getMusicState();
		// 获取启动当前界面的Intent
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is read without a null check, so the launching intent must carry extras; any
		// of these keys left out reads as 0 or false.
		scene = bundle.getInt("scene");
		level = bundle.getInt("level");
		score = bundle.getInt("score");
		issuccess = bundle.getBoolean("issuccess");
		isgameover = bundle.getBoolean("isgameover");
	}

	private void setDialogContentView() {
		iMaxLevel = Constant.MAX_LEVEL;
		// Success wins when both flags are set; if neither is set, no layout is inflated and no
		// button is bound.
		if (issuccess) {
			// 保存当前关卡的分数
			app.saveScore(scene, level, score);
			SoundManager.getInstance().playSound(SoundManager.SUCCESS);
			setContentView(R.layout.dialog_success);
			tvScore = (TextView) findViewById(R.id.tvScroe);
			// 获取控件对象
			ivXing1 = (ImageView) findViewById(R.id.ivXing1);
			ivXing2 = (ImageView) findViewById(R.id.ivXing2);
			ivXing3 = (ImageView) findViewById(R.id.ivXing3);
			btnMenu = (ImageButton) findViewById(R.id.btnMenu);
			btnMenu.setTag(TAG_BTN_MENU);
			btnMenu.setOnClickListener(mClick);
			btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
			btnRefresh.setTag(TAG_BTN_REFRESH);
			btnRefresh.setOnClickListener(mClick);
			btnNext = (ImageButton) findViewById(R.id.btnNext);
			btnNext.setTag(TAG_BTN_NEXT);
			btnNext.setOnClickListener(mClick);

			// 填充数据，显示星
			tvScore.setText("SCORE: " + score);
			// Scores below SCORE_2 earn one star, scores from SCORE_2 up to below SCORE_3 earn
			// two, and SCORE_3 or more earns three, so iXing is 1 to 3 before the thread starts.
			if (score < Constant.SCORE_2) {
				iXing = 1;
			} else if (score >= Constant.SCORE_2 && score < Constant.SCORE_3) {
				iXing = 2;
			} else if (score >= Constant.SCORE_3) {
				iXing = 3;
			}
			// bFlag must be true before the thread starts, or the loop exits at once without
			// lighting any star.
			bFlag = true;
			new Thread(dialogThread).start();
		} else if (isgameover) {
			SoundManager.getInstance().playSound(SoundManager.FIAL);
			setContentView(R.layout.dialog_over);
			btnMenu = (ImageButton) findViewById(R.id.btnMenu);
			btnMenu.setTag(TAG_BTN_MENU);
			btnMenu.setOnClickListener(mClick);
			btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
			btnRefresh.setTag(TAG_BTN_REFRESH);
			btnRefresh.setOnClickListener(mClick);
		}
	}

	/**
	 * 按钮点击事件处理
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		// The clicked button's tag, one of the TAG_BTN values, becomes the result code; no data
		// intent is attached on this path, unlike the back key path.
		public void onClick(View v) {
			SoundManager.getInstance().playSound(SoundManager.CLICKBTN);
			setResult((Integer) v.getTag());
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SoundManager.getInstance().playBgSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.getInstance().pauseBgSound();
	}

	// 返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the menu code with the original launch intent as data, and the event is
		// then still passed to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(TAG_BTN_MENU, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
