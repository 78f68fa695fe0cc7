/*
 * Plays levels end to end through Host. A level starts from an intent whose flags carry the level
 * number, frames advance in 30 ms steps until a wanted screen is in front, and taps land on grid
 * cells by their screen coordinates. The tests then check stored scores, the result screen's stars
 * and buttons, the static level state, and how the game view's map and tool lists change.
 */
package cn.solrelin.entertainment.killer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.view.GameView;

/** Levels played as a player does: taps on the grid, GO, frames drawn by the host. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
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

	public static Intent level(int scene, int level) {
		// The level goes in the intent flags rather than an extra, so level(0, 5) has flags 5; the
		// scene and a cap of 36 levels go as extras.
		return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).setFlags(level)
				.putExtra("scene", scene).putExtra("maxlevel", 36);
	}

	/** The centre of a grid cell on the 480x320 screen (grid at 98, 25; cells of 52). */
	public static float x(int col) {
		// For example, column 2 gives 98 + 104 + 26 = 228, the middle of that cell.
		return 98 + 52 * col + 26;
	}

	public static float y(int row) {
		return 25 + 52 * row + 26;
	}

	/** Lets frames pass until that screen is in front. */
	public static void until(Host host, Class<?> cls, int iFrames) {
		// Stops as soon as the screen is in front; iFrames only bounds the wait, so 2000 steps of
		// 30 ms allow one minute of game time.
		for (int i = 0; i < iFrames && !cls.isInstance(host.front()); i++) {
			host.idle(30);
		}
		// The message carries host.describe(), so a failure shows which screen is in front
		// instead.
		assertTrue("expected " + cls.getSimpleName() + ", " + host.describe(), cls.isInstance(host.front()));
	}

	@Test
	public void firstLevelWonStoresScoreAndLightsStars() throws Exception {
		host.start(GameActivity.class, level(0, 1));
		// The first level opens its help prompt, and that prompt must be closed before play.
		until(host, PromptActivity.class, 400);
		host.click("btnClose");
		host.tap(x(2), y(3));
		host.click("btn_go");
		until(host, ResultActivity.class, 2000);
		int score = app.getScore(0, 1);
		// A won first level stores a score in the range (600, 900].
		assertTrue(score > 600 && score <= 900);
		assertEquals("SCORE: " + score, ((TextView) host.front().findViewById(R.id.tvScroe)).getText());
		// The stars light only after a delay in real time, so the test sleeps before letting the
		// host catch up.
		Thread.sleep(2500);
		host.settle();
		for (int id : new int[] { R.id.ivXing1, R.id.ivXing2, R.id.ivXing3 }) {
			assertEquals(R.drawable.img_xing_max,
					shadowOf(((ImageView) host.front().findViewById(id)).getDrawable()).getCreatedFromResId());
		}
		host.click("btnNext");
		assertTrue(host.front() instanceof GameActivity);
		// currentLevel is static on GameActivity, so it is read off the class and keeps the level
		// that was reached.
		assertEquals(2, GameActivity.currentLevel);
		assertEquals("2", ((GameActivity) host.front()).tvLevel.getText());
		assertEquals("2", app.getCurrentLevel(0));
	}

	@Test
	public void toolOffThePathDropsChickenInWater() throws Exception {
		host.start(GameActivity.class, level(0, 5));
		host.tap(x(4), y(2));
		host.click("btn_go");
		until(host, ResultActivity.class, 2000);
		// A lost level stores a score of zero.
		assertEquals(0, app.getScore(0, 5));
		assertTrue(host.describe().contains("GAME OVER"));
		host.click("btnRefresh");
		GameActivity game = (GameActivity) host.front();
		assertEquals(5, GameActivity.currentLevel);
		// Replay resets the static timer to its full 90 and clears the game-over mark on the new
		// view.
		assertEquals(90, GameActivity.timeRemain);
		assertFalse(game.gameView.isgameover);
	}

	@Test
	public void laidToolBesideAPresetOneShowsItsButtonsAndDeleteTakesItBack() throws Exception {
		GameView gameView = host.start(GameActivity.class, level(0, 7)).gameView;
		host.tap(x(0), y(3));
		// A second tap on the same cell opens the laid tool's buttons instead of laying another
		// tool.
		host.tap(x(0), y(3));
		Rect del = gameView.arrToolBtnSprite.get(0).toolBtnDelRect;
		assertTrue(gameView.arrToolBtnSprite.get(0).btnShow);
		host.tap(del.exactCenterX(), del.exactCenterY());
		assertEquals(1, gameView.remainToolNum);
		// Column 0, row 3 is cell 18, and map entries for cells sit 3 further on, so slot 21 goes
		// back to "a" once the tool is deleted.
		assertEquals("a", gameView.mapInfo[3 * 6 + 3]);
		assertFalse(gameView.arrToolSprite.get(0).show);
	}
}
