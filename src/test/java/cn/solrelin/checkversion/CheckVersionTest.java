/*
 * Robolectric tests of the update check MainActivity runs at start. Each test starts a Host whose
 * server answers from the properties given, waits for the check's thread, then looks at the dialog
 * or overlay shown and the links opened. With newest.versionCode 20 the update dialog appears and
 * with 19 none does, while promotion.display picks how a promotion shows: "2" in a dialog, "4" as
 * a page with an X button.
 */
package cn.solrelin.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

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
	/**
	 * Assigned in start, so every test must call start before tearDown closes it.
	 */
	private Host host;

	@After
	public void tearDown() throws Exception {
		// Finishing every activity also stops any game thread and resets the media player state; a
		// Host made without props then restarts the server, because the last one was custom.
		host.close();
		// The next ones get the shipped settings again.
		new Host();
	}

	/**
	 * Update fields are always set, promotion fields only with sDisplay, and the tests compare
	 * against these values.
	 */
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
		// A Host with props stops the previous server and points the JVM's http proxy at the new
		// one, so the check's request reaches it.
		host = new Host(props);
		return host.start(MainActivity.class, new Intent());
	}

	/** Lets the check's thread get its answer and the screen show it, or a while pass. */
	private void answer() throws InterruptedException {
		// Up to 30 polls of 100 ms, about 3 s, settling the main looper each time; it returns
		// quietly when no dialog comes, which currentVersionGetsNoDialog relies on.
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
		// Yes sends an ACTION_VIEW intent without a component, which Host records in arrBrowsed
		// instead of starting it.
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
		// In mode 2 the promotion's title is the clickable text, and clicking it opens the link
		// and dismisses the dialog.
		host.click("Our other game");
		assertEquals("http://dc.vendor.example/promo", host.arrBrowsed.get(0));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void promotionOverlayShowsThePageAndItsCloseButtonTakesItAway() throws Exception {
		start(19, "4");
		// Overlay mode shows no AlertDialog, so this waits up to 5 s for describe to list the
		// WebView's page text.
		for (int i = 0; i < 50 && !host.describe().contains("web: data -> Play it"); i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertTrue(host.describe(), host.describe().contains("(X)"));
		// Density is 1, so on the 480-wide screen a centred 300-wide page spans x 90 to 390.
		host.idle(600);
		// The page, centred 300 dp wide, opens its link; X takes it away once it has slid off.
		host.tap(240, 30);
		assertEquals("http://dc.vendor.example/promo", host.arrBrowsed.get(0));
		host.click("X");
		host.idle(600);
		// Another 600 ms of frames ends the slide, after which no WebView is visible.
		assertFalse(host.describe().contains("web:"));
	}
}
