/*
 * Shows the splash layout in full-screen landscape and moves on to MainActivity, either when a
 * message sent with a 2000 ms delay arrives or at the first touch, whichever comes first. isTouch
 * stops the delayed message from opening a second MainActivity after a touch has already opened
 * one.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.solrelin.entertainment.killer.R;

/**
 * 欢迎界面Activity
 * 
 * 
 */
public class SplashActivity extends Activity {

	// 欢迎界面显示多久以后自动跳到主界面
	private static final int DELAY_TIME_MILLT_SEC = 2000;
	// 发送消息的变量状态
	private static final int MSG_ID_CLOSE_SPLASH = 1;
	// 该界面是否已被触摸
	private boolean isTouch = false;

	/**
	 * Runs on the UI thread when the delayed close message arrives; if a touch came first, isTouch
	 * is set and the message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MSG_ID_CLOSE_SPLASH == msg.what) {
				if (!isTouch) {
					closeSplashWindow();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面的全屏和横屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 实现全屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制为横屏
		// 加载界面
		setContentView(R.layout.splash_page);
		// 发送信号
		handler.sendEmptyMessageDelayed(MSG_ID_CLOSE_SPLASH,
				DELAY_TIME_MILLT_SEC);
	}

	// 手动事件控制
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isTouch = true;
		// The press and the release of one touch open the main screen once.
		if (!isFinishing()) {
			closeSplashWindow();
		}
		return true;
	}

	/**
	 * 欢迎Activity到主界面Activity的跳转
	 */
	private void closeSplashWindow() {
		// Finishing removes the splash, so pressing back in MainActivity does not return here.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
