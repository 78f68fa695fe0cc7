package cn.solrelin.entertainment.killer.view;

import static cn.solrelin.entertainment.killer.activity.GameTest.level;
import static cn.solrelin.entertainment.killer.activity.GameTest.until;
import static cn.solrelin.entertainment.killer.activity.GameTest.x;
import static cn.solrelin.entertainment.killer.activity.GameTest.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.activity.ResultActivity;
import cn.solrelin.entertainment.killer.sprite.JiangshiSprite;
import cn.solrelin.entertainment.killer.sprite.KulouSprite;
import cn.solrelin.entertainment.killer.sprite.PathSprite;

/** The rules the chicken's way and its end rest on: GameView.getPath and ChickenSprite.endPath. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Host host;
	private GameView gameView;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// Level 1_30 starts on row 1; the maps below are laid on it.
		gameView = host.start(GameActivity.class, level(1, 30)).gameView;
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Lays row 1 and the cells given as "row,col=code", and returns the way: cell and heading. */
	private String way(String sRow1, String... arrCell) throws Exception {
		String[] mapInfo = new String[34];
		Arrays.fill(mapInfo, "a");
		mapInfo[0] = "1";
		mapInfo[1] = "1";
		mapInfo[2] = "0";
		mapInfo[33] = "0";
		String[] arrRow = sRow1.split(" ");
		for (int i = 0; i < 6; i++) {
			mapInfo[6 + 3 + i] = arrRow[i];
		}
		int iShunxu = 0;
		for (String sCell : arrCell) {
			String[] arr = sCell.split("[,=]");
			mapInfo[Integer.parseInt(arr[0]) * 6 + Integer.parseInt(arr[1]) + 3] = arr[2];
		}
		for (String s : mapInfo) {
			iShunxu += s.startsWith("g") ? 1 : 0;
		}
		Field field = GameView.class.getDeclaredField("shunxuNum");
		field.setAccessible(true);
		field.setInt(gameView, iShunxu);
		gameView.mapInfo = mapInfo;
		gameView.endY = 1;
		gameView.refreshArrPathSprite();
		List<String> arrWay = new ArrayList<>();
		for (PathSprite sprite : gameView.arrPathSprite) {
			arrWay.add(sprite.iPy + "" + sprite.iPx + "RLUD".charAt(sprite.currentDirection));
		}
		return String.join(" ", arrWay);
	}

	@Test
	public void toolsRaftsAndArrowsTurnTheWay() throws Exception {
		// Off the right edge it ends; it does not go on into the next row.
		assertEquals("10R 11R 12R 13R 14R 15R", way("a a a a a a"));
		assertEquals("10R 11U 01U", way("a b1 a a a a"));
		assertEquals("10R 11D 21D 31D 41D", way("a b4 a a a a"));
		assertEquals("10R 11D 21R 22R 23R 24R 25R", way("a b2 a a a a", "2,1=b4"));
		assertEquals("10R 11U 01R 02D 12D 22L 21L 20L", way("a b3 a a a a", "0,1=b1", "0,2=b2", "2,2=b1"));
		// Arrows set the way whatever way it came, and the left edge ends it too.
		assertEquals("10R 11L 10L", way("a e1 a a a a"));
		assertEquals("10R 11U 01U", way("a e2 a a a a"));
		assertEquals("10R 11D 21R 22R 23R 24R 25R", way("a e4 a a a a", "2,1=e3"));
	}

	@Test
	public void holesFruitPipeCannonSkullAndZombiesInOrder() throws Exception {
		assertEquals("10R 11R 43R 44R 45R", way("a j a a a a", "4,3=j"));
		// The twin before the entry, on the first cell, is found too.
		assertEquals("10R 11R 00R 01R 02R 03R 04R 05R", way("a j a a a a", "0,0=j"));
		assertEquals("10R", way("a i1 a a a a"));
		assertEquals("10R 11R 12R 13R 14R 15R", way("a h i1 a a a"));
		assertEquals("10R 11R", way("a a m n a a"));
		assertEquals("10R 11R 12R 13R 14R 15R", way("a n m a a a"));
		assertEquals("10R 11R 12R 13R 14R 15R", way("a g1 f g2 a a"));
		assertEquals("10R", way("a g2 f g1 a a"));
		// Fire, bombs, rafts off the way and preset tools stop it.
		assertEquals("10R 11R", way("a a c a a a"));
		assertEquals("10R 11R", way("a a d a a a"));
		assertEquals("10R 11R", way("a a k1 a a a"));
	}

	/** Lays a map on row 1, sends the chicken and lets it walk to the result. */
	private ResultActivity walk(String sRow1, String... arrCell) throws Exception {
		way(sRow1, arrCell);
		gameView.remainToolNum = 0;
		host.click("btn_go");
		until(host, ResultActivity.class, 2000);
		return (ResultActivity) host.front();
	}

	@Test
	public void fireAndBombEndTheGame() throws Exception {
		walk("a a a c a a");
		assertTrue(host.describe().contains("GAME OVER"));
		host.click("btnRefresh");
		gameView = ((GameActivity) host.front()).gameView;
		walk("a d a a a a");
		assertTrue(host.describe().contains("GAME OVER"));
		// Fire at the start of the next row is not in the way out through the right door.
		host.click("btnRefresh");
		gameView = ((GameActivity) host.front()).gameView;
		// Without level 1_30's rafts and tools, all off this way, the boss lets it by.
		gameView.arrFixedToolSprite.clear();
		gameView.arrToolSprite.clear();
		gameView.arrMarkSprite.clear();
		walk("a a a a a a", "2,0=c");
		assertTrue(gameView.issuccess);
	}

	@Test
	public void zombieOnTheWayDies() throws Exception {
		way("a f a a a a");
		JiangshiSprite zombie = new JiangshiSprite(gameView, gameView.gridtoleft + 52, gameView.gridtotop + 52, false);
		gameView.arrJiangshiSprite.add(zombie);
		gameView.remainToolNum = 0;
		host.click("btn_go");
		for (int i = 0; i < 200 && zombie.bShow; i++) {
			host.idle(30);
		}
		assertFalse(zombie.bShow);
		assertEquals("a", gameView.mapInfo[6 + 1 + 3]);
	}

	@Test
	public void raftOffTheWayWakesTheBossWhoThrowsTheChicken() {
		host.close();
		gameView = host.start(GameActivity.class, level(0, 5)).gameView;
		host.tap(x(0), y(4));
		host.click("btn_go");
		assertEquals(host.front().getString(R.string.STR_TISHI3), ShadowToast.getTextOfLatestToast());
		assertEquals(1, gameView.bossSprite.iState);
		until(host, ResultActivity.class, 2000);
		assertTrue(host.describe().contains("GAME OVER"));
	}

	@Test
	public void solvedLevelWinsWithSkullsShotZombieKilledAndFruitEaten() {
		for (int iTurn = 0; !LevelsTest.solve(host, gameView, iTurn); iTurn++) {
			gameView.initGame();
		}
		host.click("btn_go");
		until(host, ResultActivity.class, 3000);
		assertTrue(gameView.issuccess);
		for (KulouSprite skull : gameView.arrKulouSprite) {
			assertFalse(skull.bShow);
		}
		for (JiangshiSprite zombie : gameView.arrJiangshiSprite) {
			assertFalse(zombie.bShow);
		}
		assertFalse(gameView.shoushenguoSprite.bShow);
	}

	@Test
	public void timerRunningOutEndsTheGame() throws Exception {
		GameActivity.timeRemain = 1;
		for (int i = 0; i < 100 && !(host.front() instanceof ResultActivity); i++) {
			Thread.sleep(50);
			host.settle();
		}
		assertTrue(host.front() instanceof ResultActivity);
		assertTrue(gameView.isgameover);
	}
}
