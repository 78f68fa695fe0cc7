package cn.solrelin.entertainment.killer.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

/**
 * Every level string, parsed and walked by GameView's own code with its tools on their hint cells
 * (turned either way) and its preset tools dragged to the hint cells after them, can be won.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	private Host host;

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void everyLevelCanBeWon() throws Exception {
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
					bWon = solve(gameView, iTurn);
				}
				if (!bWon) {
					arrLost.add(scene + "_" + level);
				}
			}
			host.close();
		}
		assertTrue("levels that can't be won: " + arrLost, arrLost.isEmpty());
	}

	/** Lays the tools (bit k of iTurn turns tool k) and tells whether the chicken would win. */
	static boolean solve(GameView gameView, int iTurn) {
		String[] mapInfo = gameView.mapInfo;
		int iHint = 33;
		for (ToolSprite tool : gameView.arrToolSprite) {
			int iCell = Integer.parseInt(mapInfo[iHint++]);
			String sCode = "b3";
			if (mapInfo[tool.mapIndex].equals("k1")) {
				mapInfo[tool.mapIndex] = "a";
			} else if ((iTurn >> tool.index & 1) == 1) {
				sCode = "b4";
			}
			tool.fX = iCell % 6;
			tool.fY = iCell / 6;
			tool.mapIndex = iCell + 3;
			mapInfo[iCell + 3] = sCode;
		}
		gameView.refreshArrPathSprite();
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
