/*
 * Checks how the ranking screen submits the best score and loads the list. The best is a total
 * over scenes that counts only unlocked scenes and levels up to the first unscored one, and it is
 * sent only when it is new. rank waits for the request thread to load the page, then returns the
 * loaded page that Host keeps for the WebView.
 */
package cn.solrelin.entertainment.killer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.Host;

/** The ranking against the stand-in rank server. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
	private Host host;
	private AnShaXingDongApp app;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = (AnShaXingDongApp) RuntimeEnvironment.getApplication();
		// Scene 0 counts up to its first unscored level, scene 1 is unlocked, scene 2 is not.
		app.saveScore(0, 1, 100);
		app.saveScore(0, 2, 200);
		app.saveScore(0, 4, 300);
		app.saveScore(1, 1, 50);
		app.saveScore(2, 1, 900);
		app.saveOkScene(1);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Opens the ranking and waits for its request thread to load the page. */
	private String rank() throws InterruptedException {
		RankActivity rank = host.start(RankActivity.class, new Intent());
		// Polls up to 100 times, 50 ms apart (about five seconds), settling each time so the
		// thread's result can reach the WebView.
		for (int i = 0; i < 100 && shadowOf(rank.web).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			host.settle();
		}
		host.settle();
		String sUrl = shadowOf(rank.web).getLastLoadedUrl();
		// The request asks for page 1, 50 entries, in descending order, for this phone.
		assertTrue(sUrl, sUrl.startsWith("http://rank.vendor.example/get?phoneid=" + app.getPhoneId()
				+ "&type=0&order=desc&page=1&num=50&pkg=cn.solrelin.entertainment.killer"));
		return host.mapPage.get(rank.web);
	}

	@Test
	public void newBestIsSubmittedOnceAndListed() throws Exception {
		String sPage = rank();
		// Scene 0 gives 100 + 200, and scene 1 adds 50, for 350; level 4's 300 and locked scene
		// 2's 900 are left out.
		assertEquals(350, app.getHighestScore());
		assertFalse(app.isNeedSubmit());
		// After the submission the need-submit mark is clear, and the player is listed with 350.
		assertTrue(sPage, sPage.contains(app.getCurPlayer() + " 350"));
		host.close();
		// No new best: nothing is sent again, so the new name is not listed.
		app.savePlayer("Renamed");
		assertFalse(rank().contains("Renamed"));
		app.saveScore(1, 2, 70);
		// Scene 1 level 2 raises the best to 420, which is sent under the new name.
		assertTrue(rank().contains("Renamed 420"));
	}

	@Test
	public void markIsKeptWhenTheServerFails() throws Exception {
		String sPort = System.getProperty("http.proxyPort");
		// Takes a free port and closes it at once, so the HTTP proxy port points where nothing
		// listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			rank();
		} finally {
			// Restored in finally, so later tests see the old proxy port even if rank throws.
			System.setProperty("http.proxyPort", sPort);
		}
		assertEquals(350, app.getHighestScore());
		// The best is still worked out, but the need-submit mark stays set.
		assertTrue(app.isNeedSubmit());
	}
}
