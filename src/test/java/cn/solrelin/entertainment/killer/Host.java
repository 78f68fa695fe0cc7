package cn.solrelin.entertainment.killer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.sprite.ToolBtnSprite;
import cn.solrelin.entertainment.killer.view.GameView;
import cn.solrelin.entertainment.killer.view.ScrollLayout;
import cn.solrelin.stub.StandInServer;

/**
 * Plays the Android host's part under Robolectric: starts the activities the app asks for, hands
 * results back, draws GameView frame by frame (30 ms each) and passes the player's input on. Its
 * HTTP traffic goes through the JVM proxy to the stand-in server.
 */
public class Host {
	private static StandInServer server;
	private static boolean bCustom;
	private int iToasts;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> arrRequest = new ArrayList<>();
	/** ACTION_VIEW intents, which a browser would open. */
	public final List<String> arrBrowsed = new ArrayList<>();
	/** What each WebView shows, its tags left out. */
	public final Map<View, String> mapPage = new HashMap<>();

	/** With the stand-in server on the shipped settings, stubs/standin.properties. */
	public Host() throws Exception {
		this(null);
	}

	/** With props the stand-in server starts anew with them. */
	public Host(Properties props) throws Exception {
		Renderer.mapAsked.clear();
		// View animations run in the host's frames, as drawing runs them, not on a clock of their own.
		ShadowView.setUseRealViewAnimations(true);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		if (props != null || server == null || bCustom) {
			if (server != null) {
				server.stop();
			}
			bCustom = props != null;
			if (props == null) {
				props = new Properties();
				props.load(new FileInputStream("stubs/standin.properties"));
			}
			server = StandInServer.start(0, props);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		push(Robolectric.buildActivity(cls, intent), -1);
		settle();
		return cls.cast(front());
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void push(ActivityController<? extends Activity> controller, int iRequest) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		stack.add(controller);
		arrRequest.add(iRequest);
		controller.setup();
		frame();
		GameView gameView = gameView();
		if (gameView != null) {
			// The surface: its canvas never comes, so the draw thread waits and the host draws.
			gameView.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> {
						if (m.getName().equals("lockCanvas")) {
							synchronized (gameView) {
								gameView.wait();
							}
						}
						return null;
					}));
		}
	}

	/** Runs what is due, follows started activities and hands finished ones' results back. */
	public void settle() {
		boolean bChanged = true;
		while (bChanged) {
			bChanged = false;
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < stack.size(); i++) {
				Activity act = stack.get(i).get();
				IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
				if (next != null) {
					bChanged = true;
					if (next.intent.getComponent() == null) {
						arrBrowsed.add(String.valueOf(next.intent.getData()));
					} else {
						push(Robolectric.buildActivity(className(next.intent), next.intent), next.requestCode);
					}
				}
			}
			for (WebView web : new ArrayList<>(Renderer.mapAsked.keySet())) {
				bChanged = true;
				load(web, Renderer.mapAsked.remove(web));
			}
			// One at a time, so what a finished one's result starts is followed first.
			for (int i = stack.size() - 1; i >= 0 && !bChanged; i--) {
				if (stack.get(i).get().isFinishing()) {
					bChanged = true;
					finish(i);
				}
			}
		}
	}

	/**
	 * Loads what a WebView was sent to (a URL, or data on a base URL), as its renderer would, and
	 * tells its client.
	 */
	private void load(WebView web, String[] arrAsked) {
		String sPage = arrAsked[1];
		if (sPage == null) {
			try (InputStream in = new URL(arrAsked[0]).openStream()) {
				sPage = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				sPage = e.toString();
			}
		}
		mapPage.put(web, sPage.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		if (shadowOf(web).getWebViewClient() != null) {
			shadowOf(web).getWebViewClient().onPageFinished(web, arrAsked[0]);
		}
	}

	/** The WebViews' renderer: keeps what each is asked to load, on the screen or not, for the host. */
	@Implements(WebView.class)
	public static class Renderer extends ShadowWebView {
		static final Map<WebView, String[]> mapAsked = new LinkedHashMap<>();
		@RealObject
		private WebView web;

		@Implementation
		protected void loadUrl(String sUrl) {
			// As on a device, a WebView takes calls on the main thread alone.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
			}
			super.loadUrl(sUrl);
			mapAsked.put(web, new String[] { sUrl, null });
		}

		@Implementation
		protected void loadDataWithBaseURL(String sBase, String sData, String sMime, String sEncoding, String sHistory) {
			super.loadDataWithBaseURL(sBase, sData, sMime, sEncoding, sHistory);
			mapAsked.put(web, new String[] { sBase, sData });
		}

		/** The page is measured and placed as its layout says, its children where they are put. */
		@Implementation
		protected void onMeasure(int iWidthSpec, int iHeightSpec) {
			reflector(PageLayout.class, web).onMeasure(iWidthSpec, iHeightSpec);
		}

		@Implementation
		protected boolean setFrame(int iLeft, int iTop, int iRight, int iBottom) {
			return reflector(PageFrame.class, web).setFrame(iLeft, iTop, iRight, iBottom);
		}
	}

	@ForType(AbsoluteLayout.class)
	interface PageLayout {
		@Direct
		void onMeasure(int iWidthSpec, int iHeightSpec);
	}

	@ForType(View.class)
	interface PageFrame {
		@Direct
		boolean setFrame(int iLeft, int iTop, int iRight, int iBottom);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> className(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finish(int i) {
		ActivityController<? extends Activity> controller = stack.remove(i);
		int iRequest = arrRequest.remove(i);
		Activity act = controller.get();
		GameView gameView = act instanceof GameActivity ? ((GameActivity) act).gameView : null;
		controller.pause().stop().destroy();
		if (gameView != null && gameView.mThread != null) {
			gameView.mThread.bThreadFlag = false;
		}
		if (i > 0 && iRequest >= 0) {
			Activity below = stack.get(i - 1).get();
			Intent request = new Intent(act.getIntent());
			shadowOf(below).receiveResult(request, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		}
		if (i == stack.size() && i > 0) {
			stack.get(i - 1).resume();
		}
	}

	/** Lets ms pass in 30-ms frames, drawing the game while it is in front. */
	public void idle(long ms) {
		for (long t = 0; t < ms; t += 30) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			GameView gameView = gameView();
			if (gameView != null) {
				// A new canvas a frame: the legacy one keeps a record of all drawn on it.
				gameView.onDraw(new Canvas());
			}
			frame();
			settle();
		}
	}

	/**
	 * Lays out the screen in front and does to it what a device's drawing of a frame does: each shown
	 * view's scroller and animation move on, on the host's clock. (Robolectric's legacy canvas draws
	 * no views, so the host walks them.)
	 */
	private void frame() {
		if (front() == null) {
			return;
		}
		View view = front().getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 320);
		draw(view, SystemClock.uptimeMillis());
	}

	private void draw(View view, long lNow) {
		view.computeScroll();
		Animation anim = view.getAnimation();
		if (anim != null) {
			View parent = (View) view.getParent();
			if (!anim.isInitialized()) {
				anim.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
			}
			if (!anim.getTransformation(lNow, new Transformation()) && !anim.getFillAfter()) {
				view.clearAnimation();
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE || child.getAnimation() != null) {
				draw(child, lNow);
			}
		}
	}

	public GameView gameView() {
		return front() instanceof GameActivity ? ((GameActivity) front()).gameView : null;
	}

	/** A touch on the screen at x, y of the given action, sent through the window. */
	public void touch(int iAction, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, iAction, x, y, 0);
		front().dispatchTouchEvent(ev);
		ev.recycle();
		settle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Clicks the view with this resource name or visible text, the showing dialog's first. */
	public void click(String sName) {
		AlertDialog dialog = dialog();
		View view = dialog != null ? find(dialog.getWindow().getDecorView(), sName) : null;
		if (view == null) {
			view = find(front().getWindow().getDecorView(), sName);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + sName + " on " + describe());
		}
		view.performClick();
		settle();
	}

	/** The dialog showing on the screen in front; another screen's stays behind it. */
	private AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Context context = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
		while (context instanceof ContextWrapper && context != front()) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context != null && context == front() ? dialog : null;
	}

	private View find(View view, String sName) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() > 0 && sName.equals(idName(view))
				|| view instanceof TextView && view.isClickable() && sName.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), sName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Clicks item n of the grid page in front (scene select, level menu). */
	public void item(int n) {
		ScrollLayout layout = scrollLayout(front().getWindow().getDecorView());
		GridView grid = (GridView) layout.getChildAt(layout.getCurScreen());
		View view = grid.getAdapter().getView(n, null, grid);
		grid.performItemClick(view, n, n);
		settle();
	}

	public ScrollLayout scrollLayout(View view) {
		if (view instanceof ScrollLayout) {
			return (ScrollLayout) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ScrollLayout found = scrollLayout(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The Back key pressed and let go, through the window of the screen in front. */
	public void back() {
		Activity act = front();
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The screen in front: its activity, buttons, texts, dialog, toast and browser. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("screen: ").append(front() == null ? "none" : front().getClass().getSimpleName());
		if (front() != null) {
			List<String> arrButton = new ArrayList<>();
			List<String> arrText = new ArrayList<>();
			collect(front().getWindow().getDecorView(), arrButton, arrText);
			sb.append("\n  buttons: ").append(arrButton).append("\n  texts: ").append(arrText);
			ScrollLayout layout = scrollLayout(front().getWindow().getDecorView());
			if (layout != null) {
				GridView grid = (GridView) layout.getChildAt(layout.getCurScreen());
				List<String> arrItem = new ArrayList<>();
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					View item = grid.getAdapter().getView(i, null, grid);
					View text = item.findViewById(R.id.tvMenuItem);
					arrItem.add(text != null ? "" + ((TextView) text).getText()
							: picture(item, item.findViewById(R.id.ivSceneItem).getBackground()));
				}
				sb.append("\n  page ").append(layout.getCurScreen() + 1).append(" of ").append(layout.getChildCount())
						.append(", items (\"\" or sceneclose: shut): ").append(arrItem);
			}
			GameView gameView = gameView();
			if (gameView != null) {
				sb.append(String.format("\n  level %d of scene %d, tools left %d, time %d s, music %s%s, rows: start %s end %s",
						GameActivity.currentLevel, GameActivity.scene, gameView.remainToolNum, GameActivity.timeRemain,
						GameActivity.bMusicOn ? "on" : "off", GameActivity.bShowPrompt ? ", hint hands shown" : "",
						gameView.mapInfo[0], gameView.mapInfo[1]));
				for (int iRow = 0; iRow < 5; iRow++) {
					sb.append("\n    ");
					for (int iCol = 0; iCol < 6; iCol++) {
						sb.append(String.format("%-4s", gameView.mapInfo[iRow * 6 + iCol + 3]));
					}
				}
				for (ToolBtnSprite btn : gameView.arrToolBtnSprite) {
					if (btn.btnShow) {
						sb.append(String.format("\n  tool buttons: D (Delete) at %d %d, T (Turn) at %d %d",
								btn.toolBtnDelRect.centerX(), btn.toolBtnDelRect.centerY(),
								btn.toolBtnChangeRect.centerX(), btn.toolBtnChangeRect.centerY()));
					}
				}
			}
		}
		AlertDialog dialog = dialog();
		if (dialog != null) {
			List<String> arrButton = new ArrayList<>();
			collect(dialog.getWindow().getDecorView(), arrButton, new ArrayList<>());
			sb.append("\n  dialog: ").append(shadowOf(dialog).getMessage()).append(" ").append(arrButton);
		}
		if (ShadowToast.shownToastCount() > iToasts) {
			iToasts = ShadowToast.shownToastCount();
			sb.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		}
		if (!arrBrowsed.isEmpty()) {
			sb.append("\n  browser: ").append(arrBrowsed.get(arrBrowsed.size() - 1));
		}
		return sb.toString();
	}

	private void collect(View view, List<String> arrButton, List<String> arrText) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button || view instanceof ImageButton) {
			// An image button shows the picture with its word.
			String sText = view instanceof Button ? ((Button) view).getText().toString()
					: picture(view, ((ImageButton) view).getDrawable());
			arrButton.add(idName(view) + (sText.isEmpty() ? "" : "(" + sText + ")"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			arrText.add(((TextView) view).getText().toString());
		} else if (view instanceof WebView) {
			String sUrl = shadowOf((WebView) view).getLastLoadedUrl();
			arrText.add("web: " + (sUrl != null ? sUrl : "data") + " -> " + mapPage.get(view));
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), arrButton, arrText);
			}
		}
	}

	/** The resource name of a view's picture, "" when it has none. */
	private static String picture(View view, Drawable drawable) {
		return drawable == null ? "" : view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** The screen in front leaves it for a while (Home) and comes back. */
	public void pause() {
		stack.get(stack.size() - 1).pause();
	}

	public void resume() {
		stack.get(stack.size() - 1).resume();
		settle();
	}

	/** Closes every screen, as leaving the app does. */
	public void close() {
		while (!stack.isEmpty()) {
			finish(stack.size() - 1);
		}
		ShadowMediaPlayer.resetStaticState();
	}
}
