/*
 * Landscape, full-screen menu screen that sends four buttons to the scene, ranking, get-help and
 * web-page screens, and plays a click sound when music is on. The accelerometer's second axis
 * slides three oversized background images by different amounts to create parallax; the listener
 * is registered in onResume and removed in onPause and onStop. A character image crosses the
 * screen back and forth. Each pass ends in onAnimationEnd, which hides the image and posts a
 * delayed Handler message that starts the opposite pass. onCreate must run initData, initView and
 * initAnim in that order, because views need the screen size and animations need the views.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.view.MyInterpolator;

public class MainActivity extends Activity implements SensorEventListener,
		Animation.AnimationListener {

	/**
	 * mClick switches on these values, so each must match the tag that initView sets on its
	 * button.
	 */
	private static final int TAG_BTN_PLAY = 0;
	private static final int TAG_BTN_MORE = 1;
	private static final int TAG_BTN_RANK = 2;
	private static final int TAG_BTN_GETHELP = 3;

	private AnShaXingDongApp app;
	SensorManager sensorManager;
	MediaPlayer mpClick;
	private LinearLayout.LayoutParams paramslast, paramsmiddle, paramsfirst;
	Button btnstart, btngethelp, btnmore, btnrank;
	ImageView ivfirstback;
	private ImageView chicken;
	private ImageView imgfirst, imgmiddle, imglast;
	int width, height;
	TranslateAnimation translateAnimationx, translateAnimationy,
			translateAnimationx1, translateAnimationy1;
	AnimationDrawable animationDrawable;
	AnimationSet animationSet, animationSet1;

	/**
	 * Starts the right-to-left pass through message 5, two seconds after the left-to-right pass
	 * ends.
	 */
	public void rightpause() {
		chicken.setVisibility(View.VISIBLE);
		chicken.setAnimation(animationSet1);
		animationSet1.start();
	}

	/**
	 * Restarts the left-to-right pass through message 6, after the return pass ends.
	 */
	public void leftpause() {
		chicken.setVisibility(View.VISIBLE);
		chicken.startAnimation(animationSet);
	}

	/**
	 * Codes 1 to 3 open screens, 4 starts the first pass, 5 the return pass and 6 the next
	 * outbound pass.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 如果消息是1：按了游戏的开始按钮
			case 1:
				gotoSceneActivity();
				break;
			// 显示排行榜
			case 2:
				gotoRankingActivity();
				break;
			case 3:
				gotoUrlActivity();
				break;
			case 4:
				startAnimation();
				break;
			case 5:
				rightpause();
				break;
			case 6:
				leftpause();
				break;
			}
		};
	};

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The shared MediaPlayer is created in initData and released in onDestroy.
			if (app.getMusicState()) {
				mpClick.start();
			}
			// Every view that uses this listener needs the Integer tag set in initView, because
			// this unboxing cast depends on it.
			switch ((Integer) v.getTag()) {
			case TAG_BTN_PLAY:
				gotoSceneActivity();
				break;
			case TAG_BTN_MORE:
				gotoUrlActivity();
				break;
			case TAG_BTN_RANK:
				gotoRankingActivity();
				break;
			case TAG_BTN_GETHELP:
				gotoGetHelpActivity();
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requestWindowFeature cannot change the
		// window once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		CheckVersion cv = new CheckVersion(this);
		cv.Check();
		setContentView(R.layout.main);
		initData();
		initView();
		initAnim();
	}

	private void initData() {
		app = (AnShaXingDongApp) getApplicationContext();
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		// The screen size in pixels is read before initView, which derives the background widths
		// and margins from it.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		mpClick = MediaPlayer.create(this, R.raw.chickbtn);
	}

	private void initView() {
		btnstart = (Button) this.findViewById(R.id.btnPlay);
		btnstart.setTag(TAG_BTN_PLAY);
		btnmore = (Button) this.findViewById(R.id.btnMore);
		btnmore.setTag(TAG_BTN_MORE);
		btnrank = (Button) this.findViewById(R.id.btnRank);
		btnrank.setTag(TAG_BTN_RANK);
		btngethelp = (Button) this.findViewById(R.id.btnGetHelp);
		btngethelp.setTag(TAG_BTN_GETHELP);

		chicken = (ImageView) this.findViewById(R.id.chicken);

		imglast = (ImageView) this.findViewById(R.id.lastlayout);
		// Each background is wider than the screen and shifted left by half the excess, so it can
		// slide either way. The back layer is 1.2 × width at margin −0.1 × width, so 800 px gives
		// 960 wide at −80. The middle and front layers use 1.15/−0.075 and 1.1/−0.05.
		paramslast = new LinearLayout.LayoutParams((int) (width * 1.2f), height);
		paramslast.leftMargin = (int) (-width * 0.1f);
		imglast.setLayoutParams(paramslast);
		imgmiddle = (ImageView) this.findViewById(R.id.middlelayout);
		paramsmiddle = new LinearLayout.LayoutParams((int) (width * 1.15f),
				height);
		paramsmiddle.leftMargin = (int) (-width * 0.075f);
		imgmiddle.setLayoutParams(paramsmiddle);
		imgfirst = (ImageView) this.findViewById(R.id.firstlayout);
		paramsfirst = new LinearLayout.LayoutParams((int) (width * 1.1f),
				height);
		paramsfirst.leftMargin = (int) (-width * 0.05f);
		imgfirst.setLayoutParams(paramsfirst);

		btnstart.setOnClickListener(mClick);
		btnmore.setOnClickListener(mClick);
		btnrank.setOnClickListener(mClick);
		btngethelp.setOnClickListener(mClick);
	}

	private void initAnim() {
		animationSet = new AnimationSet(false);
		animationSet1 = new AnimationSet(false);
		// The outbound pass moves x from −0.2 to 1.0 of the parent width while y runs from 0 to
		// 1.0 of its height through MyInterpolator. Both take 5000 ms, so the figure starts just
		// off the left edge.
		translateAnimationx = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT,
				1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f);

		translateAnimationx.setDuration(5000);

		// Only the two x animations have this listener, so onAnimationEnd tells the passes apart
		// by them.
		translateAnimationx.setAnimationListener(this);
		translateAnimationy = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);

		translateAnimationy.setDuration(5000);
		translateAnimationy.setInterpolator(new MyInterpolator());
		// The return pass mirrors the first: x goes from 1.0 back to −0.2 and y from 1.0 back to
		// 0.
		translateAnimationx1 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
				-0.2f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimationx1.setDuration(5000);

		translateAnimationx1.setAnimationListener(this);
		translateAnimationy1 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimationy1.setDuration(5000);
		translateAnimationy1.setInterpolator(new MyInterpolator());
		animationSet.addAnimation(translateAnimationx);
		animationSet.addAnimation(translateAnimationy);
		animationSet1.addAnimation(translateAnimationx1);
		animationSet1.addAnimation(translateAnimationy1);
		chicken.setAnimation(animationSet);
		chicken.setBackgroundResource(R.anim.killanim);
		// The frame animation is the view's background drawable, so it can be read only after
		// setBackgroundResource.
		animationDrawable = (AnimationDrawable) chicken.getBackground();
		// The figure stays hidden until message 4, 500 ms later, shows it and starts both the
		// motion and the frame animation.
		chicken.setVisibility(View.GONE);
		myHandler.sendEmptyMessageDelayed(4, 500);
	}

	public void startAnimation() {
		chicken.setVisibility(View.VISIBLE);
		animationSet.start();
		animationDrawable.start();
	}

	public void gotoUrlActivity() {
		Uri uri = Uri.parse("http://app.publisher.example");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	// 显示排行榜
	public void gotoRankingActivity() {
		startActivity(new Intent(this, RankActivity.class));
	}

	public void gotoGetHelpActivity() {
		startActivity(new Intent(this, GetHelpActivity.class));
	}
	public void gotoSceneActivity() {
		
		// 模式选择页面
		Intent intent = new Intent(this, SceneActivity.class);
		// The saved scene number travels in the intent's flags field. finish() then removes the
		// menu from the back stack.
		intent.setFlags(app.getScene());
		startActivity(intent);
		finish();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[1] is the accelerometer's y axis. Times 5 it is the back layer's pixel shift, and
		// the nearer layers move 3.75 and 2.5 per unit, that is 3/4 and 1/2 as far.
		float x = event.values[1];

		// Layers move only while the back shift stays within ±0.1 × width, the slack left by
		// widening. With width 800, |x| may reach 16, and x = 4 gives margins −60, −45 and −30.
		// Outside that range the layers keep their last margins.
		if (x * 5 <= width * 0.1f && 0 <= x * 5) {
			// 设置jpg1的左边界
			paramslast.leftMargin = (int) (-width * 0.1f + x * 5);
			imglast.setLayoutParams(paramslast);

			paramsmiddle.leftMargin = (int) (-width * 0.075f + x * 3.75f);
			imgmiddle.setLayoutParams(paramsmiddle);

			paramsfirst.leftMargin = (int) (-width * 0.05f + x * 2.5);
			imgfirst.setLayoutParams(paramsfirst);
		} else if (x * 5 >= -width * 0.1f && x * 5 < 0) {
			// 设置jpg1的左边界
			paramslast.leftMargin = (int) (-width * 0.1f + x * 5);
			imglast.setLayoutParams(paramslast);

			paramsmiddle.leftMargin = (int) (-width * 0.075f + x * 3.75);
			imgmiddle.setLayoutParams(paramsmiddle);

			paramsfirst.leftMargin = (int) (-width * 0.05f + x * 2.5);
			imgfirst.setLayoutParams(paramsfirst);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then ends the whole process with System.exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each pass ends by hiding the figure and posting the opposite pass two seconds later, so
		// the loop keeps going while the activity exists.
		if (translateAnimationx == animation) {
			chicken.setVisibility(View.GONE);
			myHandler.sendEmptyMessageDelayed(5, 2000);
		} else if (translateAnimationx1 == animation) {
			chicken.setVisibility(View.GONE);
			myHandler.sendEmptyMessageDelayed(6, 2000);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered here and removed in both onPause and onStop, so sensor events
		// arrive only while the screen is in the foreground.
		Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// 为加速度传感器注册监听器
		sensorManager.registerListener(this, accelerometerSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onStop() {
		super.onStop();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mpClick.release();
		// Clearing queued messages stops a pending pass from restarting after destruction.
		myHandler.removeCallbacksAndMessages(null);
		translateAnimationx = null;
		translateAnimationy = null;
		translateAnimationx1 = null;
		translateAnimationy1 = null;
		animationDrawable.stop();
		animationDrawable = null;
		System.gc();
	}
}
