/*
 * Shows an online score ranking in a full-screen WebView. onCreate first recomputes the local
 * total score, then starts a background thread that runs sendRequest. sendRequest submits the
 * total when a submission is pending and then, even if that fails, loads the ranking page into the
 * WebView. A progress dialog stays up until the page finishes loading.
 */
package cn.solrelin.entertainment.killer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class RankActivity extends Activity {
	private AnShaXingDongApp app;
	WebView web;
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		web = new WebView(this);

		setContentView(web);

		app = (AnShaXingDongApp) getApplicationContext();

		// Must run before the request thread starts, since it sets the pending-submit flag and the
		// stored high score that sendRequest reads.
		setHighestScore();

		dialog = new ProgressDialog(this);
		WebSettings set = web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(false);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the loading dialog opened below once the ranking page has loaded.
				dialog.dismiss();
			}

		});
		dialog.setMessage("loading.....");
		dialog.show();
		// Network calls run on their own thread, not the main thread.
		new Thread() {
			public void run() {
				sendRequest();
			}
		}.start();
	}

	private void sendRequest() {
		try {
			String sSetScore;
			// The pending flag is cleared only on HTTP 200, so a failed submit is tried again on
			// the next visit.
			if (app.isNeedSubmit()) {
				String encodedGameName = URLEncoder.encode(app.getCurPlayer(),
						"utf-8");

				int myHighScore = app.getHighestScore();
				// A total of zero is never submitted.
				if (myHighScore > 0) {
					sSetScore = String.format(getString(R.string.url_set),
							app.getPhoneId(), encodedGameName, myHighScore, 0);
					URL aURL_setScore = new URL(sSetScore);
					HttpURLConnection conn = (HttpURLConnection) aURL_setScore
							.openConnection();
					conn.connect();
					if (conn.getResponseCode() == 200) {
						app.saveNeedSubmit(false);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs even after an error, so the ranking page is always requested.
			String packages = getPackageName();
			// 一页五十个数据，降序排列
			String sUrlGet = String.format(getString(R.string.url_get), app.getPhoneId(),
					0, "desc", 1, 50, packages);
			Log.e("url", "----->" + sUrlGet);
			// The WebView takes calls on the main thread alone, where it was made.
			runOnUiThread(new Runnable() {
				public void run() {
					web.loadUrl(sUrlGet);
				}
			});
		}

	}

	/**
	 * For each scene from 0 to the last scene the app marks as reached, adds up scores from level
	 * 1 up to the first unscored level. E.g. scores 100, 200, 0 give 300 for that scene.
	 */
	public void setHighestScore() {
		int iTotalScore = 0;
		int iOkScene = app.getOkScene();

		for (int i = 0; i <= iOkScene; i++) {
			for (int j = 0; j < 35; j++) {
				int iScore = app.getScore(i, j + 1);
				if (iScore > 0)
					iTotalScore += iScore;
				else
					break;
			}
		}
		// When the app reports that the new total calls for a refresh, the total is stored and
		// marked for submission.
		if (app.isNeedRefreshScore(iTotalScore)) {
			app.saveNeedSubmit(true);
			app.saveHighestScore(iTotalScore);
		}

	}
}
