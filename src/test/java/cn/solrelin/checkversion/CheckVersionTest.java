package cn.solrelin.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.activity.MainActivity;

/** The update check at start, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
	private Host host;

	@After
	public void tearDown() throws Exception {
		host.close();
		// The next ones get the shipped settings again.
		new Host();
	}

	private MainActivity start(int iNewest, String sDisplay) throws Exception {
		Properties props = new Properties();
		props.setProperty("newest.versionCode", String.valueOf(iNewest));
		props.setProperty("update.title", "New version");
		props.setProperty("update.description", "Version 2.0 is out");
		props.setProperty("update.link", "http://dc.vendor.example/get.apk");
		if (sDisplay != null) {
			props.setProperty("promotion.display", sDisplay);
			props.setProperty("promotion.title", "Our other game");
			props.setProperty("promotion.html", "<p>Play it</p>");
			props.setProperty("promotion.link", "http://dc.vendor.example/promo");
			props.setProperty("promotion.width", "300");
			props.setProperty("promotion.height", "60");
		}
		host = new Host(props);
		return host.start(MainActivity.class, new Intent());
	}

	/** Lets the check's thread get its answer and the screen show it, or a while pass. */
	private void answer() throws InterruptedException {
		for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			host.settle();
		}
	}

	@Test
	public void olderVersionIsOfferedTheUpdate() throws Exception {
		start(20, null);
		answer();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version 2.0 is out", shadowOf(dialog).getMessage().toString());
		host.click("Yes");
		assertEquals("http://dc.vendor.example/get.apk", host.arrBrowsed.get(0));
	}

	@Test
	public void currentVersionGetsNoDialog() throws Exception {
		start(19, null);
		answer();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promotionInItsDialogOpensItsLink() throws Exception {
		start(19, "2");
		answer();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		host.click("Our other game");
		assertEquals("http://dc.vendor.example/promo", host.arrBrowsed.get(0));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void promotionOverlayShowsThePageAndItsCloseButtonTakesItAway() throws Exception {
		MainActivity main = start(19, "1");
		// The check as MainActivity runs it, held here to reach its WebView.
		CheckVersion check = new CheckVersion(main);
		check.Check();
		Field field = CheckVersion.class.getDeclaredField("web");
		field.setAccessible(true);
		for (int i = 0; i < 50 && field.get(check) == null; i++) {
			Thread.sleep(100);
			host.settle();
		}
		WebView web = (WebView) field.get(check);
		assertEquals("<p>Play it</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The page is loaded, as a WebView's renderer tells.
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		ViewGroup overlay = (ViewGroup) web.getParent();
		assertNotNull(overlay);
		find(web, FrontButton.class).performClick();
		host.settle();
		assertEquals("http://dc.vendor.example/promo", host.arrBrowsed.get(0));
		CloseButton btnClose = (CloseButton) find(web, CloseButton.class);
		btnClose.performClick();
		host.settle();
		overlay.getAnimation().getTransformation(android.os.SystemClock.uptimeMillis(), new Transformation());
		overlay.getAnimation().getTransformation(android.os.SystemClock.uptimeMillis() + 1000, new Transformation());
		assertEquals(0, overlay.getChildCount());
	}

	private static View find(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
