/*
 * Covers the help prompt that opens over tutorial levels, the guided steps of those levels, and
 * the paid hint. Tests drive the game through Host. They then check GameActivity's static flags
 * timeFlag, touchable and bShowPrompt, the game view's hand sprite and map, and the hint count
 * kept by the application. The text and visibility helpers read whichever activity is in front
 * when they are called.
 */
package cn.solrelin.entertainment.killer.activity;

import static cn.solrelin.entertainment.killer.activity.GameTest.level;
import static cn.solrelin.entertainment.killer.activity.GameTest.until;
import static cn.solrelin.entertainment.killer.activity.GameTest.x;
import static cn.solrelin.entertainment.killer.activity.GameTest.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.util.SoundManager;
import cn.solrelin.entertainment.killer.view.GameView;

/** Help pages, the tutorial levels, hints and get help. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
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

	/**
	 * The id is looked up on the activity in front at call time, so after a click it may resolve
	 * on a different screen.
	 */
	private String text(int id) {
		return ((TextView) host.front().findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return host.front().findViewById(id).getVisibility();
	}

	@Test
	public void helpPagesOpenOnceTheDoorShutsAndTurnWithArrows() {
		GameActivity game = host.start(GameActivity.class, level(0, 1));
		// The door is open at the start and has shut by the time the prompt is in front, and the
		// game timer is stopped.
		assertFalse(game.gameView.leftDoorSprite.bClosed);
		until(host, PromptActivity.class, 400);
		assertTrue(game.gameView.leftDoorSprite.bClosed);
		assertFalse(GameActivity.timeFlag);
		// The page counter reads current/total; the left arrow is gone on the first page and the
		// right arrow on the last.
		assertEquals("1/2", text(R.id.tvPage));
		assertEquals(host.front().getString(R.string.STR_HELP_1_1), text(R.id.tvPrompt));
		assertEquals(View.GONE, visibility(R.id.btnLeftArrow));
		host.click("btnRightArrow");
		assertEquals("2/2", text(R.id.tvPage));
		assertEquals(host.front().getString(R.string.STR_HELP_1_2), text(R.id.tvPrompt));
		assertEquals(View.GONE, visibility(R.id.btnRightArrow));
		host.click("btnLeftArrow");
		assertEquals("1/2", text(R.id.tvPage));
		assertEquals(View.GONE, visibility(R.id.btnLeftArrow));
		// Back closes the prompt, restarts the timer and touch, and puts the hand sprite into
		// state 1.
		host.back();
		assertTrue(host.front() instanceof GameActivity);
		assertTrue(GameActivity.timeFlag);
		assertTrue(GameActivity.touchable);
		assertEquals(1, game.gameView.handSprite.iState);
		// The help comes once a level.
		host.idle(600);
		assertTrue(host.front() instanceof GameActivity);
	}

	@Test
	public void everyHelpLevelHasItsPages() {
		// Each row is {scene, level, page count}; for example {0, 20, 2} expects "1/2" and a
		// visible right arrow.
		int[][] arrHelp = { { 0, 1, 2 }, { 0, 2, 1 }, { 0, 3, 1 }, { 0, 4, 1 }, { 0, 10, 1 }, { 0, 13, 1 }, { 0, 20, 2 },
				{ 1, 3, 1 }, { 1, 17, 1 }, { 1, 27, 2 }, { 2, 1, 1 } };
		// The game that opens them has its sounds loaded.
		SoundManager.getInstance().loadSoundRes(app);
		for (int[] arr : arrHelp) {
			// The intent given to PromptActivity is empty, so the static scene and level set here
			// decide which help it shows.
			GameActivity.scene = arr[0];
			GameActivity.currentLevel = arr[1];
			host.start(PromptActivity.class, new android.content.Intent());
			assertEquals("1/" + arr[2], text(R.id.tvPage));
			assertFalse(text(R.id.tvPrompt).isEmpty());
			assertEquals(arr[2] > 1 ? View.VISIBLE : View.GONE, visibility(R.id.btnRightArrow));
			// Back closes each prompt before the next row opens another.
			host.back();
		}
	}

	@Test
	public void secondTutorialWantsTwoTapsAndChange() {
		GameActivity game = host.start(GameActivity.class, level(0, 2));
		until(host, PromptActivity.class, 400);
		host.click("btnClose");
		GameView gameView = game.gameView;
		// mapInfo[33] holds the tutorial's target cell as a number; column is iCell % 6 and row is
		// iCell / 6, so 14 is column 2, row 2.
		int iCell = Integer.parseInt(gameView.mapInfo[33]);
		// Elsewhere is refused.
		host.tap(x((iCell + 1) % 6), y(iCell / 6));
		assertEquals(1, gameView.remainToolNum);
		host.tap(x(iCell % 6), y(iCell / 6));
		assertEquals(0, gameView.remainToolNum);
		// The target's map slot, 3 past the cell index, becomes b3 once the tool is laid.
		assertEquals("b3", gameView.mapInfo[iCell + 3]);
		host.tap(x(iCell % 6), y(iCell / 6));
		assertEquals(2, gameView.handSprite.iState);
		assertTrue(gameView.arrToolBtnSprite.get(0).btnShow);
		// GO before the change step does not start the chicken.
		host.click("btn_go");
		assertFalse(gameView.chickenSprite.bGo);
		android.graphics.Rect change = gameView.arrToolBtnSprite.get(0).toolBtnChangeRect;
		// Change turns b3 into b4, ends the help, locks touch and shows the hand over GO.
		host.tap(change.centerX(), change.centerY());
		assertEquals("b4", gameView.mapInfo[iCell + 3]);
		assertTrue(gameView.bFinishHelp);
		assertFalse(GameActivity.touchable);
		assertEquals(View.VISIBLE, game.imgvGoHand.getVisibility());
		// Only now does GO start the chicken, and the level ends with a score.
		host.click("btn_go");
		assertTrue(gameView.chickenSprite.bGo);
		until(host, ResultActivity.class, 2000);
		assertTrue(app.getScore(0, 2) > 0);
	}

	@Test
	public void thirdTutorialWantsThePresetToolDragged() {
		GameActivity game = host.start(GameActivity.class, level(0, 3));
		until(host, PromptActivity.class, 400);
		host.click("btnClose");
		GameView gameView = game.gameView;
		// State 3 is the hand used by the drag tutorial.
		assertEquals(3, gameView.handSprite.iState);
		int iCell = Integer.parseInt(gameView.mapInfo[33]);
		// The hand climbs to the middle of the target cell, on the grid.
		assertEquals(gameView.gridtotop + (iCell / 6) * 52 + 26, gameView.handSprite.endfY, 1);
		// The preset tool's mapIndex counts map slots, so taking 3 away gives its cell index.
		int iFrom = gameView.arrToolSprite.get(0).mapIndex - 3;
		host.drag(x(iFrom % 6), y(iFrom / 6), x(iCell % 6), y(iCell / 6));
		assertEquals("b3", gameView.mapInfo[iCell + 3]);
		// The drag moves the tool: the target gets b3 and the source goes back to "a".
		assertEquals("a", gameView.mapInfo[iFrom + 3]);
		assertTrue(gameView.bFinishHelp);
		host.click("btn_go");
		until(host, ResultActivity.class, 2000);
		assertTrue(app.getScore(0, 3) > 0);
	}

	@Test
	public void hintSpendsOneHintALevelAndShowsTheHands() {
		GameActivity game = host.start(GameActivity.class, level(0, 5));
		// The first day's free hint.
		assertEquals(app.getString(R.string.STR_TISHI1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getHelpNum());
		Button btnPrompt = game.findViewById(R.id.btn_promopt);
		assertEquals("1", btnPrompt.getText());
		host.click("btn_promopt");
		assertEquals(0, app.getHelpNum());
		assertEquals("0", btnPrompt.getText());
		assertTrue(GameActivity.bShowPrompt);
		// One hand is shown for each tool of the level.
		assertEquals(game.gameView.toolNum, game.gameView.arrHandSprite.size());
		// The next touch hides the hands; the level's hint is paid and shows again for free.
		host.tap(10, 300);
		assertFalse(GameActivity.bShowPrompt);
		// Showing the hint again is free, because this level's hint is already paid.
		host.click("btn_promopt");
		assertTrue(GameActivity.bShowPrompt);
		assertEquals(0, app.getHelpNum());
		assertTrue(host.front() instanceof GameActivity);
	}

	@Test
	public void noHintLeftOffersGetHelpWhichAddsRewards() {
		// Storing today as the last load date withholds the daily hint, so the count starts at 0.
		app.saveLoadDate(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		host.start(GameActivity.class, level(1, 5));
		assertEquals(0, app.getHelpNum());
		host.click("btn_promopt");
		// With no hint left, no hint is shown and the prompt screen opens in its get-help form,
		// with no close button.
		assertFalse(GameActivity.bShowPrompt);
		assertTrue(host.front() instanceof PromptActivity);
		assertEquals(View.VISIBLE, visibility(R.id.tv_gethelp_promopt));
		assertEquals(View.GONE, visibility(R.id.btnClose));
		host.click("btn_gethelp");
		assertTrue(host.front() instanceof GetHelpActivity);
		// Each tap on the reward adds one hint, so two taps give 2.
		host.click("Take reward: +1 hint");
		host.click("Take reward: +1 hint");
		assertEquals(2, app.getHelpNum());
		// Finishing get-help returns to the game, whose hint button shows the new count; the next
		// hint spends one.
		host.front().finish();
		host.settle();
		assertTrue(host.front() instanceof GameActivity);
		assertEquals("2", ((Button) host.front().findViewById(R.id.btn_promopt)).getText());
		host.click("btn_promopt");
		assertTrue(GameActivity.bShowPrompt);
		assertEquals(1, app.getHelpNum());
	}
}
