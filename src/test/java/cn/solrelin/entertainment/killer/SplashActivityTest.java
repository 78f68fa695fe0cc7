/*
 * Checks the splash screen's two ways on to the title screen under Robolectric: a timer that opens
 * MainActivity after about two seconds, and a touch that opens it at once. Each test moves the
 * paused main looper forward by set amounts of time and reads started intents off the splash's
 * shadow. It then idles well past the timer to show that no second start follows.
 */
package cn.solrelin.entertainment.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.solrelin.entertainment.killer.activity.MainActivity;
import cn.solrelin.entertainment.killer.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		// Every media source played during a test reports a length of 3,600,000 ms with no
		// preparation delay, so a player started by the splash can be prepared without a real
		// file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	@After
	public void tearDown() {
		// Clears the provider and other static shadow state so none of it carries into later
		// tests.
		ShadowMediaPlayer.resetStaticState();
	}

	@Test
	public void splashOpensTitleAfterTwoSecondsOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 1900 ms is short of the two seconds, so nothing may have started yet; the next 200 ms
		// crosses the mark at 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// getNextStartedActivity consumes each intent, so a second start by the timer, up to 5100
		// ms in all, would show up here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void touchOpensTitleAtOnceAndTimerAddsNone() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// The press alone is expected to open the title, before its release arrives.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The release of the same touch reaches the splash too, and opens nothing more.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Idling past the two-second mark checks that the timer adds no start after the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
