/*
 * Drives scene select and the level menu, both paged by a ScrollLayout. swipe sends a press, two
 * moves and a release spread over ms milliseconds, so a large ms gives a slow drag and a small one
 * a fling. litDot finds the lit page dot. The tests check paging, which scenes and levels open,
 * the level icons chosen by stored score, and the intents each screen is started with.
 */
package cn.solrelin.entertainment.killer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.solrelin.entertainment.killer.view.ScrollLayout;

/** Scene select and the level menu, as a player goes through them. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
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

	private void swipe(ScrollLayout layout, float x1, float x2, long ms) {
		long t = SystemClock.uptimeMillis();
		// All events share down time t, and y stays at 150, so only horizontal motion counts.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 150, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 150, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x2, 150, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, 150, 0));
		host.settle();
	}

	/** The page dot that is lit, by its number shown. */
	private int litDot(int iDotLayout) {
		ViewGroup dots = host.front().findViewById(iDotLayout);
		// Stays -1 if no dot is lit; if several are lit, the last one wins.
		int iLit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			RelativeLayout dot = (RelativeLayout) dots.getChildAt(i);
			// A dot counts as lit when its second child is visible, and its first child must then
			// show leveldot2.
			if (dot.getChildAt(1).getVisibility() == View.VISIBLE) {
				assertEquals(R.drawable.leveldot2, shadowOf(((ImageView) dot.getChildAt(0)).getDrawable()).getCreatedFromResId());
				iLit = i;
			}
		}
		return iLit;
	}

	@Test
	public void sceneSelectPagesFollowSwipeAndFlingAndOpenOnlyUnlockedScenes() {
		// Unlocking scene 1 leaves the third page, scene 2, shut.
		app.saveOkScene(1);
		host.start(SceneActivity.class, new Intent());
		ScrollLayout layout = host.scrollLayout(host.front().getWindow().getDecorView());
		assertEquals(3, layout.getChildCount());
		assertEquals(0, litDot(R.id.sceneDianLayout));
		// A 300-pixel drag over a second moves one page on.
		swipe(layout, 400, 100, 1000);
		assertEquals(1, layout.getCurScreen());
		assertEquals(1, litDot(R.id.sceneDianLayout));
		// Only 60 pixels, but in 20 ms, so it counts as a fling and turns the page.
		swipe(layout, 300, 240, 20);
		assertEquals(2, layout.getCurScreen());
		assertEquals(2, litDot(R.id.sceneDianLayout));
		// Scene 3 is still shut.
		host.item(0);
		assertTrue(host.front() instanceof SceneActivity);
		// The frames drawn in a while snap the page into place, so a slow drag turns it back.
		host.idle(1000);
		swipe(layout, 100, 400, 1000);
		assertEquals(1, layout.getCurScreen());
		host.item(0);
		assertTrue(host.front() instanceof MenuActivity);
		// The chosen scene reaches the menu as an extra and is stored in the application.
		assertEquals(1, host.front().getIntent().getIntExtra("scene", -1));
		assertEquals(1, app.getScene());
		host.back();
		assertTrue(host.front() instanceof SceneActivity);
		// Back from the menu reopens scene select with the scene in its flags.
		assertEquals(1, host.front().getIntent().getFlags());
		host.back();
		assertTrue(host.front() instanceof MainActivity);
	}

	@Test
	public void levelMenuOpensUpToOnePastTheScoredRunWithIconsByScore() {
		// Levels 1 to 3 and 5 are scored but 4 is not. Levels therefore open through 4, one past
		// the unbroken scored run, and level 5 stays shut despite its score.
		app.saveScore(0, 1, 100);
		app.saveScore(0, 2, 400);
		app.saveScore(0, 3, 700);
		app.saveScore(0, 5, 700);
		app.saveCurrentLevel("3", 0);
		host.start(MenuActivity.class, new Intent().putExtra("scene", 0));
		GridView page = (GridView) host.scrollLayout(host.front().getWindow().getDecorView()).getChildAt(0);
		// Expected icons: 100 gives menu1, 400 menu2, 700 star3, the open unscored level 4 menu0,
		// and shut levels menu4; only open levels show their number.
		int[] arrIcon = { R.drawable.menu1_selector, R.drawable.menu2_selector, R.drawable.select_star3,
				R.drawable.menu0_selector, R.drawable.menu4, R.drawable.menu4 };
		for (int i = 0; i < arrIcon.length; i++) {
			View item = page.getAdapter().getView(i, null, page);
			assertEquals("level " + (i + 1), arrIcon[i],
					shadowOf(item.findViewById(R.id.ivMenuItem).getBackground()).getCreatedFromResId());
			assertEquals(i < 4 ? String.valueOf(i + 1) : "", ((TextView) item.findViewById(R.id.tvMenuItem)).getText());
		}
		// A shut level does nothing; an open one starts the game there and is stored.
		host.item(4);
		assertTrue(host.front() instanceof MenuActivity);
		host.item(3);
		assertTrue(host.front() instanceof GameActivity);
		Intent intent = host.front().getIntent();
		// The game intent carries the chosen level in its flags.
		assertEquals(4, intent.getFlags());
		assertEquals(0, intent.getIntExtra("scene", -1));
		assertEquals(36, intent.getIntExtra("maxlevel", -1));
		assertEquals("4", app.getCurrentLevel(0));
	}

	@Test
	public void levelMenuShowsThePageOfTheGivenOrCurrentLevel() {
		app.saveCurrentLevel("12", 2);
		host.start(MenuActivity.class, new Intent().putExtra("scene", 2));
		// With no flags, the stored current level 12 still opens on the first page.
		assertEquals(0, host.scrollLayout(host.front().getWindow().getDecorView()).getCurScreen());
		assertEquals(0, litDot(R.id.menuDianLayout));
		host.start(MenuActivity.class, new Intent().putExtra("scene", 2).setFlags(25));
		// A level given in the flags, 25, opens on page 2.
		assertEquals(2, host.scrollLayout(host.front().getWindow().getDecorView()).getCurScreen());
		assertEquals(2, litDot(R.id.menuDianLayout));
		// Back from the level menu goes to scene select.
		host.back();
		assertTrue(host.front() instanceof SceneActivity);
	}
}
