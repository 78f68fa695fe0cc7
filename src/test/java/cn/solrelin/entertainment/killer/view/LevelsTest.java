package cn.solrelin.entertainment.killer.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.activity.GameActivity;
import cn.solrelin.entertainment.killer.sprite.PathSprite;
import cn.solrelin.entertainment.killer.sprite.ToolSprite;
import cn.solrelin.entertainment.killer.util.Constant;

/**
 * Every level, from its start, can be won by touches alone: its tools laid on their hint cells
 * (and turned either way) by taps, its preset tools dragged to the hint cells after them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	private Host host;

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void everyLevelCanBeWonByTouches() throws Exception {
		host = new Host();
		List<String> arrLost = new ArrayList<>();
		for (int scene = 0; scene < 3; scene++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).setFlags(1)
					.putExtra("scene", scene);
			GameView gameView = host.start(GameActivity.class, intent).gameView;
			for (int level = 1; level <= 36; level++) {
				GameActivity.currentLevel = level;
				gameView.initGame();
				boolean bWon = false;
				for (int iTurn = 0; iTurn < 1 << gameView.toolNum && !bWon; iTurn++) {
					gameView.initGame();
					bWon = solve(host, gameView, iTurn);
				}
				if (!bWon) {
					arrLost.add(scene + "_" + level);
				}
			}
			host.close();
		}
		assertTrue("levels that can't be won: " + arrLost, arrLost.isEmpty());
	}

	/** Plays the tools as a player does (bit k of iTurn turns tool k) and tells whether GO wins. */
	static boolean solve(Host host, GameView gameView, int iTurn) {
		GameActivity.touchable = true; // the help page closed
		String[] mapInfo = gameView.mapInfo;
		int iHint = 33;
		for (ToolSprite tool : gameView.arrToolSprite) {
			int iCell = Integer.parseInt(mapInfo[iHint++]);
			float x = gameView.gridtoleft + Constant.STOCK * (iCell % 6) + Constant.STOCK / 2;
			float y = gameView.gridtotop + Constant.STOCK * (iCell / 6) + Constant.STOCK / 2;
			if (tool.show) {
				host.drag(gameView.gridtoleft + Constant.STOCK * tool.fX + Constant.STOCK / 2,
						gameView.gridtotop + Constant.STOCK * tool.fY + Constant.STOCK / 2, x, y);
				continue;
			}
			host.tap(x, y);
			if ((iTurn >> tool.index & 1) == 1) {
				host.tap(x, y);
				Rect change = gameView.arrToolBtnSprite.get(tool.index).toolBtnChangeRect;
				host.tap(change.exactCenterX(), change.exactCenterY());
			}
		}
		gameView.setArrMarkSprite();
		if (gameView.bShowToast || gameView.arrPathSprite.isEmpty()) {
			return false;
		}
		// ChickenSprite.endPath: out of the end row heading right, and no fire or bomb next.
		PathSprite last = gameView.arrPathSprite.get(gameView.arrPathSprite.size() - 1);
		String sNext = mapInfo[last.iPy * 6 + last.iPx + 1 + 3];
		return last.iPy == gameView.endY && last.iPx == 5 && last.currentDirection == 0
				&& !sNext.equals("c") && !sNext.equals("d");
	}
}
