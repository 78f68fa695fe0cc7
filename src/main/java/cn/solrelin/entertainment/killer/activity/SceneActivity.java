/*
 * Lets the player pick one of three scenes from a horizontally paged ScrollLayout, with a row of
 * numbered dots marking the current page. initViews builds one single-column GridView page and one
 * dot per scene, choosing open or closed artwork from the unlocked-scene value stored in the app.
 * mItemSelected moves the highlight between dots as pages change and keeps iCurPosition in step.
 * The click listener uses that page index, not the tapped row, to save the scene and open
 * MenuActivity. Back returns to MainActivity.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.OnItemSelectedListener;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.adapter.SceneAdapter;
import cn.solrelin.entertainment.killer.view.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 场景选择Activity
 * 
 */
public class SceneActivity extends Activity {
	// 获取全局APP变量
	private AnShaXingDongApp app;
	// 声明一个Activity背景图片
	Bitmap sceneBitmap;
	// SharedPreferences编辑器
	SharedPreferences.Editor editor;
	// 声明显示信息的辅助类
	private DisplayMetrics displayMetrics;
	// 已解锁的场景
	private int iOkScene;
	// 声明ScrollLayout对象，
	private ScrollLayout mScrollLayout;
	// 声明当前Item的位置;
	private int iCurPosition;
	// 设置GridView的偏移
	private int iPaddingLeft;
	/**
	 * Top padding is fixed at 0; the left and right paddings are equal and are computed in
	 * onCreate so the scene art is centered.
	 */
	private int iPaddingTop;
	private int iPaddingRight;
	// 按钮点击音效
	MediaPlayer mpClick;

	/**
	 * Holds one RelativeLayout per page whose view id equals the page index. Child 0 is the dot
	 * image and child 1 is the hidden page number, and the selection code relies on that order.
	 */
	private LinearLayout llSceneDian;

	/**
	 * The tapped position is not used; the page currently shown, iCurPosition, decides which scene
	 * opens, and the click sound plays only while music is on.
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// 首先判断音乐的开关
			if (app.getMusicState()) {
				mpClick.start();
			}
			RelativeLayout rLayout = (RelativeLayout) view;
			rLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

			// A page opens only when its index is at most iOkScene, so with iOkScene = 1 pages 0
			// and 1 open MenuActivity while taps on page 2 do nothing. The choice is saved in the
			// app before the scene is passed as an extra, and this screen finishes so it leaves
			// the back stack.
			if (iCurPosition == 0 && iCurPosition <= iOkScene) {

				app.saveScene(0);
				Intent intent = new Intent(SceneActivity.this,
						MenuActivity.class);
				intent.putExtra("scene", 0);
				SceneActivity.this.startActivity(intent);
				SceneActivity.this.finish();

			} else if (iCurPosition == 1 && iCurPosition <= iOkScene) {

				app.saveScene(1);
				Intent intent = new Intent(SceneActivity.this,
						MenuActivity.class);
				intent.putExtra("scene", 1);
				SceneActivity.this.startActivity(intent);
				SceneActivity.this.finish();

			} else if (iCurPosition == 2 && iCurPosition <= iOkScene) {

				app.saveScene(2);
				Intent intent = new Intent(SceneActivity.this,
						MenuActivity.class);
				intent.putExtra("scene", 2);
				SceneActivity.this.startActivity(intent);
				SceneActivity.this.finish();

			}

		}
	};

	private OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int position) {
			// Notifications for the same page are ignored. Otherwise the old dot goes back to
			// leveldot1 with its number hidden, then iCurPosition moves, and the new dot gets
			// leveldot2 with its number shown. findViewById finds these views because initViews
			// gave each dot layout its page index as id.
			if (iCurPosition != position) {
				// 实现控制数字的隐藏和消失
				ImageView selectImageIcon = (ImageView) ((RelativeLayout) llSceneDian
						.findViewById(iCurPosition)).getChildAt(0);
				selectImageIcon.setImageResource(R.drawable.leveldot1);
				((TextView) ((RelativeLayout) llSceneDian
						.findViewById(iCurPosition)).getChildAt(1))
						.setVisibility(View.GONE);
				// 设置动态的点移动
				iCurPosition = position;
				ImageView selectIcon = (ImageView) ((RelativeLayout) llSceneDian
						.findViewById(iCurPosition)).getChildAt(0);
				selectIcon.setImageResource(R.drawable.leveldot2);
				((TextView) ((RelativeLayout) llSceneDian
						.findViewById(iCurPosition)).getChildAt(1))
						.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are requested before setContentView, because the no-title
		// request only takes effect then.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 实现全屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制为横屏
		super.onCreate(savedInstanceState);
		// 加载资源
		sceneBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sceneopen1);
		// 加载界面
		setContentView(R.layout.scene);
		// 拿到Application
		app = (AnShaXingDongApp) getApplicationContext();
		llSceneDian = (LinearLayout) findViewById(R.id.sceneDianLayout);
		// 加载按钮音效
		mpClick = MediaPlayer.create(this, R.raw.chickbtn);
		displayMetrics = this.getApplicationContext().getResources()
				.getDisplayMetrics();
		// The bitmap is decoded only to read its width. Each side's padding is half the leftover
		// screen width: for example, an 800 px screen and a 480 px image give 160 px on each side.
		iPaddingLeft = (this.getWindowManager().getDefaultDisplay().getWidth() - sceneBitmap
				.getWidth()) / 2;
		iPaddingTop = 0;
		iPaddingRight = (this.getWindowManager().getDefaultDisplay().getWidth() - sceneBitmap
				.getWidth()) / 2;
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTestScene);
		// 设置滚动条的监听事件;
		mScrollLayout.setOnItemSelectedListener(mItemSelected);
		// initViews must run before the current page is set, because it creates the dot views
		// looked up by id below.
		initViews();
		// 获取当前Activity的数据傳遞
		iCurPosition = getIntent().getFlags();
		// 将当前Activity的数据設置到ScrollLayout控件中去
		mScrollLayout.setCurScreen(iCurPosition);
		// The launch intent's flags value is taken as the starting page index and has to be 0 to 2
		// for a dot with that id to exist. The first highlight is drawn here directly because
		// mItemSelected only reacts to page changes.
		ImageView selectImageIcon = (ImageView) ((RelativeLayout) findViewById(iCurPosition))
				.getChildAt(0);
		selectImageIcon.setImageResource(R.drawable.leveldot2);
		((TextView) ((RelativeLayout) findViewById(iCurPosition)).getChildAt(1))
				.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the click-sound player created in onCreate.
		mpClick.release();
	}

	/**
	 * 初始化所有的Viewd
	 */

	@SuppressWarnings("deprecation")
	public void initViews() {
		Log.e("log", "------>okScene = " + app.getOkScene());
		// iOkScene decides which scenes show selectable artwork: 0 opens the first, 1 the first
		// two, and 2 all three, with the rest showing closed images. Any other value leaves the
		// list empty.
		iOkScene = app.getOkScene();
		ArrayList<HashMap<String, Object>> arrlScene = new ArrayList<HashMap<String, Object>>();
		if (iOkScene == 0) {
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("ivMenuItem", R.drawable.btn_sceneone_selector);
			arrlScene.add(hmItem);

			HashMap<String, Object> hmItem1 = new HashMap<String, Object>();
			hmItem1.put("ivMenuItem", R.drawable.sceneclose2);
			arrlScene.add(hmItem1);

			HashMap<String, Object> hmItem2 = new HashMap<String, Object>();
			hmItem2.put("ivMenuItem", R.drawable.sceneclose3);
			arrlScene.add(hmItem2);
		} else if (iOkScene == 1) {
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("ivMenuItem", R.drawable.btn_sceneone_selector);
			arrlScene.add(hmItem);

			HashMap<String, Object> hmItem1 = new HashMap<String, Object>();
			hmItem1.put("ivMenuItem", R.drawable.btn_scenetwo_selector);
			arrlScene.add(hmItem1);

			HashMap<String, Object> hmItem2 = new HashMap<String, Object>();
			hmItem2.put("ivMenuItem", R.drawable.sceneclose3);
			arrlScene.add(hmItem2);
		} else if (iOkScene == 2) {
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("ivMenuItem", R.drawable.btn_sceneone_selector);
			arrlScene.add(hmItem);

			HashMap<String, Object> hmItem1 = new HashMap<String, Object>();
			hmItem1.put("ivMenuItem", R.drawable.btn_scenetwo_selector);
			arrlScene.add(hmItem1);

			HashMap<String, Object> hmItem2 = new HashMap<String, Object>();
			hmItem2.put("ivMenuItem", R.drawable.btn_scenethree_selector);
			arrlScene.add(hmItem2);
		}
		// Three pages are built whatever iOkScene is; every page gets the same list plus its own
		// index i.
		int PageCount = 3;
		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(this);
			appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			appPage.setAdapter(new SceneAdapter(SceneActivity.this, arrlScene,
					i));
			appPage.setNumColumns(1);
			appPage.setPadding(iPaddingLeft, iPaddingTop, iPaddingRight, 0);
			appPage.setOnItemClickListener(listener);
			// Drag moves are consumed so the single-column grid never scrolls itself, while down
			// and up events pass through and taps still reach the item click listener.
			appPage.setOnTouchListener(new View.OnTouchListener() {
				// 禁止Gridview滚动条事件
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;// 禁止Gridview进行滑动
					}
					return false;
				}
			});
			mScrollLayout.addView(appPage);
			// Each dot is a RelativeLayout whose id is set to the page index; it holds the dot
			// image and, centered over it, the page number i + 1.
			RelativeLayout dianLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ImageView ivDian = new ImageView(this);
			ivDian.setImageResource(R.drawable.leveldot1);
			ivDian.setPadding(0, 0, 0, 0);
			dianLayout.setId(i);
			dianLayout.addView(ivDian, layoutParams);
			TextView tv = new TextView(this);
			tv.setText(String.valueOf(i + 1));
			// The minimum width is 20 dp converted to pixels, for example 30 px at density 1.5.
			tv.setMinWidth((int) (20 * displayMetrics.density));
			tv.setVisibility(View.GONE);
			tv.setTextSize(9 * displayMetrics.density);
			tv.setTextColor(Color.BLACK);
			tv.getPaint().setFakeBoldText(true);
			tv.setGravity(Gravity.CENTER);
			dianLayout.addView(tv, layoutParams);
			dianLayout.setPadding(0, 0, 0, 0);
			llSceneDian.addView(dianLayout);
		}
	}

	/**
	 * 设置回退键返回的Activity
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back opens MainActivity and closes this screen; false is returned for every key, so the
		// event is never marked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SceneActivity.this, MainActivity.class);
			SceneActivity.this.startActivity(intent);
			SceneActivity.this.finish();
		}
		return false;
	}
}
