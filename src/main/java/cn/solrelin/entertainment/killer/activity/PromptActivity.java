/*
 * Shows the help pages for the current level, or a get-help panel instead. initData builds a
 * single level key from GameActivity's static scene and currentLevel. That key selects arrays of
 * images and strings, and their length is held in iMax. initView then shows either the get-help
 * panel (when the intent extra is true) or the first help page with next/previous arrows. Every
 * button shares mClick, which tells them apart by their view tag. The back key and the close
 * button both end this activity, but only back resets GameActivity's static flags.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;

public class PromptActivity extends Activity {
	private ImageButton btnclose, btnleftarrow,btnrightarrow;
	private ImageView ivPromptBack;
	private TextView tvPrompt,tvGetHelpPromopt,tvPage;
	private Button btnGetHelp;
	private boolean flag;
	private int iMax;
	/**
	 * Zero-based index into ivpromptid and tvpromptid for the help page on screen.
	 */
	private int curPosition;
	
	private int gamelevel;

	private int[] ivpromptid,tvpromptid;
	
	/**
	 * Button tags read back in mClick to decide the action.
	 */
	private static final int TAG_BTN_NEXT = 1;
	private static final int TAG_BTN_PRE = 2;
	/**
	 * Used as the result code on close, so it has the same value as Activity.RESULT_CANCELED.
	 */
	public static final int TAG_BTN_CLOSE = 0;
	private static final int TAG_BTN_GETHELP = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt);
		initData();
		initView();
	}
	
	private void initData(){
		// Numbers levels across scenes; e.g. scene 0, level 1 gives 1, the first case below.
		gamelevel = GameActivity.scene * Constant.MAX_LEVEL +GameActivity.currentLevel;
		
		flag = getIntent().getBooleanExtra("gethelp_prompt", false);
		
		// Only the listed keys set iMax and the page arrays; two of them (1 and 20) have a second
		// page.
		switch (gamelevel) {
		case 1:
			iMax = 2;
			ivpromptid = new int[] { R.drawable.help_1_1,R.drawable.help_1_2};
			tvpromptid = new int[] { R.string.STR_HELP_1_1,R.string.STR_HELP_1_2 };
			break;
		case 2:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_2};
			tvpromptid = new int[] { R.string.STR_HELP_2};
			break;
		case 3:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_3};
			tvpromptid = new int[] { R.string.STR_HELP_3};
			break;
		case 4:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_4};
			tvpromptid = new int[] { R.string.STR_HELP_4};
			break;
		case 10:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_10};
			tvpromptid = new int[] { R.string.STR_HELP_10};
			break;
		case 13:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_13};
			tvpromptid = new int[] { R.string.STR_HELP_13};
			break;
		case 20:
			iMax = 2;
			ivpromptid = new int[] { R.drawable.help_20_1,R.drawable.help_20_2};
			tvpromptid = new int[] { R.string.STR_HELP_20_1,R.string.STR_HELP_20_2 };
			break;
		case 39:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_39};
			tvpromptid = new int[] { R.string.STR_HELP_39};
			break;
		case 53:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_53};
			tvpromptid = new int[] { R.string.STR_HELP_53};
			break;
		case 63:
			iMax = 2;
			ivpromptid = new int[] { R.drawable.help_63_1,R.drawable.help_63_2};
			tvpromptid = new int[] { R.string.STR_HELP_63_1,R.string.STR_HELP_63_2 };
			break;
		case 73:
			iMax = 1;
			ivpromptid = new int[] { R.drawable.help_73};
			tvpromptid = new int[] { R.string.STR_HELP_73};
			break;
		default:
			break;
		}
	}

	private void initView() {
		btnGetHelp = (Button)findViewById(R.id.btn_gethelp);
		btnclose = (ImageButton) findViewById(R.id.btnClose);
		btnrightarrow = (ImageButton) findViewById(R.id.btnRightArrow);
		btnleftarrow = (ImageButton) findViewById(R.id.btnLeftArrow);
		
		ivPromptBack = (ImageView) findViewById(R.id.ivpromptback);	
		tvGetHelpPromopt = (TextView)findViewById(R.id.tv_gethelp_promopt);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		tvPage = (TextView) findViewById(R.id.tvPage);
		
		btnGetHelp.setTag(TAG_BTN_GETHELP);
		btnGetHelp.setOnClickListener(mClick);
		btnclose.setTag(TAG_BTN_CLOSE);
		btnclose.setOnClickListener(mClick);
		btnrightarrow.setTag(TAG_BTN_NEXT);
		btnrightarrow.setOnClickListener(mClick);
		btnleftarrow.setTag(TAG_BTN_PRE);
		btnleftarrow.setOnClickListener(mClick);
		
		// The get-help mode replaces the help text with a reward background and leaves only the
		// get-help button.
		if(flag){
			ivPromptBack.setBackgroundResource(R.drawable.dialog_getreward);
			tvGetHelpPromopt.setVisibility(View.VISIBLE);
			btnGetHelp.setVisibility(View.VISIBLE);
			tvPrompt.setText("");
			tvPage.setText("");
			btnclose.setVisibility(View.GONE);
			btnrightarrow.setVisibility(View.GONE);
			btnleftarrow.setVisibility(View.GONE);	
		}else{
			tvGetHelpPromopt.setVisibility(View.GONE);
			btnGetHelp.setVisibility(View.GONE);
			btnclose.setVisibility(View.VISIBLE);
			btnrightarrow.setVisibility(View.VISIBLE);
			// The first page has nothing before it, so the left arrow starts hidden.
			btnleftarrow.setVisibility(View.GONE);
			
			ivPromptBack.setBackgroundResource(ivpromptid[curPosition]);
			tvPrompt.setText(getString(tvpromptid[curPosition]));
			tvPage.setText(curPosition+1+"/"+iMax);
			
			// A single page has nothing after it either, so both arrows end up hidden.
			if(iMax == 1){
				btnrightarrow.setVisibility(View.GONE);
			}
		}
		
	}
	
	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			SoundManager.getInstance().playSound(SoundManager.CLICKBTN);
			int iTag = (Integer) v.getTag();
			switch (iTag) {
			case PromptActivity.TAG_BTN_CLOSE:
				setResult(TAG_BTN_CLOSE);
				finish();
				break;
			case PromptActivity.TAG_BTN_NEXT: 
				// Going forward always leaves a page behind, so the left arrow is shown.
				btnleftarrow.setVisibility(View.VISIBLE);
				// Clamps at the last page; e.g. with iMax = 2, one tap moves from index 0 to 1,
				// hides the right arrow and shows "2/2".
				if(curPosition < iMax-1){
					curPosition++;
				}
				if(curPosition == iMax-1){
					btnrightarrow.setVisibility(View.GONE);
				}
				if (curPosition <= iMax-1) {
					ivPromptBack.setBackgroundResource(ivpromptid[curPosition]);
					tvPrompt.setText(getString(tvpromptid[curPosition]));
					tvPage.setText(curPosition+1+"/"+iMax);
				}
				
				break;
			case PromptActivity.TAG_BTN_PRE:
				// Going back always leaves a page ahead, so the right arrow is shown again.
				btnrightarrow.setVisibility(View.VISIBLE);
				if (curPosition > 0) {
					curPosition--;
				}
				if( curPosition== 0){
					btnleftarrow.setVisibility(View.GONE);
				}
				if (curPosition >= 0) {
					ivPromptBack.setBackgroundResource(ivpromptid[curPosition]);
					tvPrompt.setText(getString(tvpromptid[curPosition]));
					tvPage.setText(curPosition+1+"/"+iMax);
				}
				
				break;
			case PromptActivity.TAG_BTN_GETHELP:
				// The prompt closes after opening the get-help screen.
				startActivity(new Intent(PromptActivity.this, GetHelpActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Background sound plays only while this activity is in the foreground and is paused in
		// onPause.
		SoundManager.getInstance().playBgSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.getInstance().pauseBgSound();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears GameActivity's static prompt and timer flags before closing; the close button
		// does not touch them.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GameActivity.showPromptDialog = false;
			GameActivity.timeFlag=true;
			PromptActivity.this.finish();
		}
		// False is returned for every key and super is not called, so the only effect of back is
		// the finish above.
		return false;
	}
}
