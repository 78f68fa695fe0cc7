/*
 * Shows one scene's levels as pages of 12 buttons in a horizontal ScrollLayout, with a row of page
 * dots underneath. onCreate reads the scene from the intent, and initViews builds one GridView and
 * one numbered dot per page. onCreate then picks the starting page from either the intent flags or
 * the last saved level. The item listener opens the chosen level and closes this screen.
 * mItemSelected moves the dot highlight as the user scrolls between pages. The dot views get ids 0
 * to pageCount-1, so onCreate and mItemSelected can look up the dot for a page with
 * findViewById(page).
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.OnItemSelectedListener;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.adapter.MenuAdapter;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;

//关卡菜单界面
public class MenuActivity extends Activity {
	private AnShaXingDongApp app;

	private DisplayMetrics displayMetrics;
	/**
	 * One adapter per page; each gets the full level list plus its page index.
	 */
	private MenuAdapter[] arrAppAdapter;

	private static final int APP_PAGE_SIZE = 12;

	int scene;

	private int iPaddingLeft, iPaddingTop, iPaddingRight;

	private ScrollLayout mScrollLayout;

	private LinearLayout llMenuDian;

	/**
	 * Count of levels, starting at level 1, that have an unbroken run of positive scores; set in
	 * initViews.
	 */
	private int iMaxLevel = 0;

	private int iOkLevel = 0;

	/**
	 * Last level saved for this scene; used to choose the starting page when the intent carries no
	 * flags.
	 */
	private int clickLevel = 1;

	public static String currentLevel;

	/**
	 * Index of the page that is shown and whose dot is highlighted.
	 */
	public int iCurPosition;

	MediaPlayer mpClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("myLog", "--------------->onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);

		app = (AnShaXingDongApp) getApplicationContext();
		scene = getIntent().getExtras().getInt("scene");
		// The app stores the current level as a string, so it is parsed back to an int here.
		clickLevel = Integer.parseInt(app.getCurrentLevel(scene));

		setContentView(R.layout.menu);
		llMenuDian = (LinearLayout) findViewById(R.id.menuDianLayout);
		mpClick = MediaPlayer.create(this, R.raw.chickbtn);

		iMaxLevel = Constant.MAX_LEVEL;

				
		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();

		// Centres a block 6×60dp wide; e.g. width 800px at density 1.5 gives (800 − 540) / 2 =
		// 130px.
		iPaddingLeft = (int) ((displayMetrics.widthPixels - 60f * 6f
				* displayMetrics.density) / 2);

		// Centres a block 4×60dp tall; e.g. height 480px at density 1.5 gives (480 − 360) / 2 =
		// 60px.
		iPaddingTop = (int) ((displayMetrics.heightPixels - 60f * 4f
				* displayMetrics.density) / 2);

		// Same as the left padding less 30dp; e.g. 130 − 45 = 85px at density 1.5.
		iPaddingRight = (int) ((displayMetrics.widthPixels - 60f * 6f
				* displayMetrics.density) / 2 - 30f * displayMetrics.density);

		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		mScrollLayout.setOnItemSelectedListener(mItemSelected);
		// Must run before the lookups below, because it creates the dot views with ids 0 to
		// pageCount-1.
		initViews();
		int i = getIntent().getFlags();
		if(i==0){
			// A level that ends a page (12, 24, 36) would give the next page, so it is pulled back
			// one page.
			if(clickLevel%APP_PAGE_SIZE==0 && clickLevel>0) iCurPosition = clickLevel / APP_PAGE_SIZE - 1;
			else
				iCurPosition = clickLevel / APP_PAGE_SIZE;
		}else{
			// A nonzero intent flags value is read as a level number; e.g. 13 / 12 = 1 gives the
			// second page, and 24 gives 1 rather than 2.
			if(i%APP_PAGE_SIZE==0) iCurPosition = i / APP_PAGE_SIZE - 1;
			else
				iCurPosition = i / APP_PAGE_SIZE;
		}
		
		((ImageView) ((RelativeLayout) findViewById(iCurPosition))
				.getChildAt(0)).setImageResource(R.drawable.leveldot2);
		mScrollLayout.setCurScreen(iCurPosition);
		((TextView) ((RelativeLayout) findViewById(iCurPosition)).getChildAt(1))
				.setVisibility(View.VISIBLE);

		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoSceneActivity();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Builds the level list and locks every level past the first unscored one. It then makes a
	 * GridView page and an indicator dot for each 12 levels.
	 */
	public void initViews() {
		// Stops at the first level with no positive score; e.g. scores for levels 1–3 only give
		// iOkLevel = 3.
		for(int i=0; i<35; i++){
			if(app.getScore(scene, i+1)>0 )
				iOkLevel=i+1;
			else
				break;
		}
		
		ArrayList<HashMap<String, Object>> arrlMenu = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i < iMaxLevel + 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// Levels up to iOkLevel + 1 are playable, so with iOkLevel = 3, levels 1–4 show
			// numbers and later levels show the locked image.
			if(i<=(iOkLevel+1)){
				int iScore = app.getScore(scene, i);
				if (iScore > 0 && iScore < Constant.SCORE_2) {
					map.put("ivMenuItem", R.drawable.menu1_selector);
				} else if (iScore >= Constant.SCORE_2 && iScore < Constant.SCORE_3) {
					map.put("ivMenuItem", R.drawable.menu2_selector);
				} else if (iScore >= Constant.SCORE_3) {
					map.put("ivMenuItem", R.drawable.menu3_selector);
				}else{
					map.put("ivMenuItem", R.drawable.menu0_selector);
				}
				map.put("tvMenuItem", String.valueOf(i));
			}else {
				map.put("ivMenuItem", R.drawable.menu4);
				// The empty label marks a locked level; the click listener ignores items whose
				// text is empty.
				map.put("tvMenuItem", "");
			}
			arrlMenu.add(map);
		}
		// Rounds up, so a partial last page still gets a grid; e.g. 35 levels give 3 pages.
		int PageCount = (int) Math.ceil((double) arrlMenu.size()
				/ APP_PAGE_SIZE);
		arrAppAdapter = new MenuAdapter[PageCount];
		for (int i = 0; i < PageCount; i++) {
			arrAppAdapter[i] = new MenuAdapter(MenuActivity.this, arrlMenu, i, scene);
		}

		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(MenuActivity.this);
			appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			appPage.setAdapter(arrAppAdapter[i]);
			appPage.setNumColumns(4);
			appPage.setPadding(iPaddingLeft, iPaddingTop, iPaddingRight, 0);

			appPage.setOnItemClickListener(listener);
			mScrollLayout.addView(appPage);

			RelativeLayout rl = new RelativeLayout(MenuActivity.this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView ivDian = new ImageView(MenuActivity.this);
			ivDian.setImageResource(R.drawable.leveldot1);
			ivDian.setPadding(0, 0, 0, 0);
			// The id equals the page index, which is how onCreate and mItemSelected find this dot.
			rl.setId(i);
			rl.addView(ivDian, layoutParams);
			TextView tv = new TextView(MenuActivity.this);
			tv.setText(String.valueOf(i + 1));
			tv.setMinWidth((int) (20 * displayMetrics.density));
			tv.setVisibility(View.GONE);
			tv.setTextSize(9 * displayMetrics.density);
			tv.setTextColor(Color.BLACK);
			tv.getPaint().setFakeBoldText(true);
			tv.setGravity(Gravity.CENTER);
			rl.addView(tv, layoutParams);
			rl.setPadding(0, 0, 0, 0);
			llMenuDian.addView(rl);
		}
	}

	/**
	 * Opens the tapped level unless it is locked (empty label). The level number is saved for the
	 * scene and also sent as the intent flags, and then the menu finishes.
	 */
	public OnItemClickListener listener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			if (app.getMusicState()) {
				mpClick.start();
			}
			RelativeLayout rLayout = (RelativeLayout) view;
			TextView rText = (TextView) rLayout.getChildAt(1);
			if (!"".equals(rText.getText())) {
				currentLevel = (String) rText.getText();
				app.saveCurrentLevel(currentLevel, scene);
				Intent intent = new Intent(MenuActivity.this,
						GameActivity.class);
				intent.setFlags(Integer.parseInt(String.valueOf(rText.getText())));
				intent.putExtra("scene", scene);
				intent.putExtra("maxlevel", iMaxLevel);
				startActivity(intent);
				MenuActivity.this.finish();
			}
		}
	};

	/**
	 * Called by ScrollLayout when the visible page changes. It clears the old page's dot and
	 * number, then highlights the new page.
	 */
	private OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
		public void onItemSelected(int position) {
			if (iCurPosition != position) {
				((ImageView) ((RelativeLayout) findViewById(iCurPosition))
						.getChildAt(0)).setImageResource(R.drawable.leveldot1);
				((TextView) ((RelativeLayout) findViewById(iCurPosition))
						.getChildAt(1)).setVisibility(View.GONE);
				iCurPosition = position;
				((ImageView) ((RelativeLayout) findViewById(iCurPosition))
						.getChildAt(0)).setImageResource(R.drawable.leveldot2);
				((TextView) ((RelativeLayout) findViewById(iCurPosition))
						.getChildAt(1)).setVisibility(View.VISIBLE);
			}
		}
	};

	public void gotoSceneActivity() {
		Intent intent = new Intent(this, SceneActivity.class);
		// The app's current scene is passed as the intent flags.
		intent.setFlags(app.getScene());
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("myLog", "--------------->onDestroy");
		// Frees the click sound player made in onCreate.
		mpClick.release();
	}
}
