/*
 * Reaches the result screen without playing: end starts a level, sets the game view's win, loss
 * and score fields, and sends the result message through the activity's handler. The tests then
 * count the lit stars after their delay and follow the result screen's buttons and back key.
 */
package cn.solrelin.entertainment.killer.activity;

import static cn.solrelin.entertainment.killer.activity.GameTest.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.R;

/** The end of a level and the ways out of it. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	private Host host;
	private AnShaXingDongApp app;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = (AnShaXingDongApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The game at that level ends as the chicken ends it, with that score. */
	private void end(int scene, int level, boolean bWon, int score) {
		GameActivity game = host.start(GameActivity.class, level(scene, level));
		game.gameView.issuccess = bWon;
		game.gameView.isgameover = !bWon;
		game.gameView.score = score;
		game.mHandler.sendEmptyMessage(GameActivity.MSG_RESULT_DIALOG_SHOW);
		// Settling runs the handler message, so the result screen is in front by the assert.
		host.settle();
		assertTrue(host.front() instanceof ResultActivity);
	}

	private int litStars() throws InterruptedException {
		// The stars light only after a delay in real time.
		Thread.sleep(2500);
		host.settle();
		int iLit = 0;
		for (int id : new int[] { R.id.ivXing1, R.id.ivXing2, R.id.ivXing3 }) {
			ImageView star = host.front().findViewById(id);
			if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.img_xing_max) {
				iLit++;
			}
		}
		return iLit;
	}

	@Test
	public void starsFollowTheScoreBands() throws Exception {
		// A score of 299 lights one star and 300 lights two, so the band starts at 300.
		end(0, 7, true, 299);
		assertEquals(1, litStars());
		assertEquals(299, app.getScore(0, 7));
		// Closing the host lets the second end start from a fresh screen stack.
		host.close();
		end(0, 7, true, 300);
		assertEquals(2, litStars());
	}

	@Test
	public void nextAfterTheLastLevelUnlocksTheNextScene() {
		// Level 36 matches the maxlevel of 36 in the intent; next opens scene select with scene 2
		// in its flags and unlocks that scene.
		end(1, 36, true, 700);
		host.click("btnNext");
		assertTrue(host.describe(), host.front() instanceof SceneActivity);
		assertEquals(2, host.front().getIntent().getFlags());
		assertEquals(2, app.getOkScene());
	}

	@Test
	public void gameOverOffersMenuAndReplayAndBackIsMenu() {
		end(2, 9, false, 0);
		// A lost level's result screen has no next button, and it stores zero.
		assertNull(host.front().findViewById(R.id.btnNext));
		assertEquals(0, app.getScore(2, 9));
		host.back();
		// Back returns to the level menu of the same scene.
		assertTrue(host.front() instanceof MenuActivity);
		assertEquals(2, host.front().getIntent().getIntExtra("scene", -1));
	}
}
