/*
 * Starts scene 0, level 5 before each test and checks the settings panel, the music toggle, replay
 * and sound effects. The background player is read from SoundManager's private bgMediaPlayer field
 * by reflection, and the effects from its public SoundPool, whose Robolectric shadow records which
 * resources were played.
 */
package cn.solrelin.entertainment.killer.activity;

import static cn.solrelin.entertainment.killer.activity.GameTest.level;
import static cn.solrelin.entertainment.killer.activity.GameTest.x;
import static cn.solrelin.entertainment.killer.activity.GameTest.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.util.SoundManager;

/** The in-game settings and the sound. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Host host;
	private AnShaXingDongApp app;
	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = (AnShaXingDongApp) RuntimeEnvironment.getApplication();
		game = host.start(GameActivity.class, level(0, 5));
	}

	@After
	public void tearDown() {
		host.close();
	}

	private static MediaPlayer music() throws Exception {
		// The field is private, so reflection opens it; renaming it makes this helper throw
		// NoSuchFieldException.
		Field field = SoundManager.class.getDeclaredField("bgMediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(SoundManager.getInstance());
	}

	private static SoundPool effects() {
		return SoundManager.getInstance().mSoundPool;
	}

	@Test
	public void settingsSlideOutAndBack() {
		View btnMusic = game.findViewById(R.id.btn_music);
		View btnReplay = game.findViewById(R.id.btn_replay);
		assertEquals(View.GONE, btnMusic.getVisibility());
		host.click("btn_set");
		assertEquals(View.VISIBLE, btnMusic.getVisibility());
		assertEquals(View.VISIBLE, btnReplay.getVisibility());
		// The slide-out animation is kept so the test can check that the second tap sets a new
		// one.
		Animation out = btnMusic.getAnimation();
		host.click("btn_set");
		assertTrue(btnMusic.getAnimation() != out);
		// Its slide ends by hiding the buttons again.
		for (View view : new View[] { btnMusic, btnReplay }) {
			// The first call at the current time starts the animation, and the second, a second
			// later, lies past its end, so its end handling runs.
			view.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
			view.getAnimation().getTransformation(SystemClock.uptimeMillis() + 1000, new Transformation());
		}
		assertEquals(View.GONE, btnMusic.getVisibility());
		assertEquals(View.GONE, btnReplay.getVisibility());
	}

	@Test
	public void musicTogglesIsStoredAndSilencesEffects() throws Exception {
		// The music starts with the game and loops.
		assertTrue(music().isPlaying());
		assertTrue(music().isLooping());
		host.click("btn_set");
		host.click("btn_music");
		assertFalse(app.getMusicState());
		assertFalse(music().isPlaying());
		assertEquals(R.drawable.btn_music_off_selector, shadowOf(game.findViewById(R.id.btn_music).getBackground()).getCreatedFromResId());
		shadowOf(effects()).clearPlayed();
		host.click("btn_go");
		// With music off, the GO button makes no sound either.
		assertFalse(shadowOf(effects()).wasResourcePlayed(R.raw.chickbtn));
		host.click("btn_music");
		assertTrue(app.getMusicState());
		assertTrue(music().isPlaying());
		host.click("btn_go");
		assertTrue(shadowOf(effects()).wasResourcePlayed(R.raw.chickbtn));
	}

	@Test
	public void replayRestartsLevelAndTimer() {
		// Laying the level's tool at column 0, row 1 leaves none to lay.
		host.tap(x(0), y(1));
		assertEquals(0, game.gameView.remainToolNum);
		// The timer is lowered first to show that replay puts it back to 90.
		GameActivity.timeRemain = 40;
		host.click("btn_set");
		host.click("btn_replay");
		assertEquals(90, GameActivity.timeRemain);
		assertEquals(game.gameView.toolNum, game.gameView.remainToolNum);
		// Row 1, column 0 is cell 6, held in slot 9, which goes back to "a".
		assertEquals("a", game.gameView.mapInfo[6 + 3]);
	}

	@Test
	public void musicPlaysWhileGameIsInFrontAndEachEffectHasItsSound() throws Exception {
		assertTrue(music().isPlaying());
		// Pausing stops the music and the game timer, and resuming starts the music again.
		host.pause();
		assertFalse(music().isPlaying());
		assertFalse(GameActivity.timeFlag);
		host.resume();
		assertTrue(music().isPlaying());
		// Effect index i must play arrRes[i]; for example, playSound(3) plays star.
		int[] arrRes = { R.raw.chickbtn, R.raw.opendoor, R.raw.closedoor, R.raw.star, R.raw.success, R.raw.faile,
				R.raw.baozha, R.raw.paodan, R.raw.luoshui, R.raw.caishui, R.raw.xuanzhuan };
		for (int i = 0; i < arrRes.length; i++) {
			shadowOf(effects()).clearPlayed();
			SoundManager.getInstance().playSound(i);
			assertTrue("effect " + i, shadowOf(effects()).wasResourcePlayed(arrRes[i]));
		}
	}
}
