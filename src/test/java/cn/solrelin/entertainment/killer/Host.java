package cn.solrelin.entertainment.killer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.entertainment.killer.activity.GameActivity;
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
		View view = controller.get().getWindow().getDecorView();
		if (view != null) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 320);
		}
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
			if (front() != null) {
				bChanged |= load(front().getWindow().getDecorView());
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

	/** Loads what a WebView was sent to, as its renderer would, and tells its client. */
	private boolean load(View view) {
		boolean bLoaded = false;
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null
				&& !mapPage.containsKey(view)) {
			String sUrl = shadowOf((WebView) view).getLastLoadedUrl();
			try (InputStream in = new URL(sUrl).openStream()) {
				mapPage.put(view, new String(in.readAllBytes(), StandardCharsets.UTF_8)
						.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ")
						.replaceAll("\\s+", " ").trim());
			} catch (IOException e) {
				mapPage.put(view, e.toString());
			}
			shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, sUrl);
			bLoaded = true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			bLoaded |= load(((ViewGroup) view).getChildAt(i));
		}
		return bLoaded;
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
			if (gameView != null && front() instanceof GameActivity) {
				// A new canvas a frame: the legacy one keeps a record of all drawn on it.
				gameView.onDraw(new Canvas());
			}
			settle();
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
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), sName) : null;
		if (view == null) {
			view = find(front().getWindow().getDecorView(), sName);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + sName + " on " + describe());
		}
		view.performClick();
		settle();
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

	public void back() {
		front().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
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
					arrItem.add(text != null ? "" + ((TextView) text).getText() : front().getResources().getResourceEntryName(
							shadowOf(item.findViewById(R.id.ivSceneItem).getBackground()).getCreatedFromResId()));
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
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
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
			String sText = view instanceof Button ? ((Button) view).getText().toString() : "";
			arrButton.add(idName(view) + (sText.isEmpty() ? "" : "(" + sText + ")"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			arrText.add(((TextView) view).getText().toString());
		} else if (view instanceof WebView) {
			arrText.add("web: " + shadowOf((WebView) view).getLastLoadedUrl() + " -> " + mapPage.get(view));
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), arrButton, arrText);
			}
		}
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
