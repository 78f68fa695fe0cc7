/*
 * Drives the title screen through Robolectric, with a Host helper that starts activities, clicks
 * by label, idles the clock and presses back. Each test gets a fresh MainActivity from setUp, and
 * tearDown closes it. The tests check where Play, More, Rank and Get help lead, how accelerometer
 * tilt moves the two layers, how the figure's two passes alternate, and that back exits the
 * process.
 */
package cn.solrelin.entertainment.killer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.Host;
import cn.solrelin.entertainment.killer.R;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	private Host host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		main = host.start(MainActivity.class, new Intent());
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void playOpensStoredSceneAndClosesTitle() {
		((AnShaXingDongApp) RuntimeEnvironment.getApplication()).saveScene(1);
		host.click("Play");
		assertTrue(host.front() instanceof SceneActivity);
		assertEquals(1, host.front().getIntent().getFlags());
		assertTrue(main.isFinishing());
		// The title's figure, due 0.5 s after it opened, does not start once the title is gone.
		host.idle(1000);
	}

	@Test
	public void moreRankAndGetHelpOpenTheirScreens() {
		host.click("More");
		// The first address the host recorded as browsed is the one More opened.
		assertEquals("http://app.publisher.example", host.arrBrowsed.get(0));
		// The click sounds while music is on.
		assertTrue(main.mpClick.isPlaying());
		host.click("Rank");
		assertTrue(host.front() instanceof RankActivity);
		// Back lands on MainActivity again, so opening Rank did not finish the title.
		host.back();
		assertTrue(host.front() instanceof MainActivity);
		host.click("Get help");
		assertTrue(host.front() instanceof GetHelpActivity);
	}

	@Test
	public void tiltShiftsLayersWithinTheirSlack() {
		View last = main.findViewById(R.id.lastlayout);
		View first = main.findViewById(R.id.firstlayout);
		ShadowSensorManager sensors = shadowOf(main.sensorManager);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accel);
		// The accelerometer is added after start, so onResume is called again to let the activity
		// register with it.
		main.onResume();
		sensors.sendSensorEventToListeners(event(accel, 8f));
		// A tilt of 8 shifts the back layer by 8 * 5 = 40 from -48 to -8, and the front layer by
		// half of that, 20, from -24 to -4.
		assertEquals(-48 + 40, ((LinearLayout.LayoutParams) last.getLayoutParams()).leftMargin);
		assertEquals(-24 + 20, ((LinearLayout.LayoutParams) first.getLayoutParams()).leftMargin);
		// Past the slack (x*5 > 10% of the width) the layers stay where they were.
		sensors.sendSensorEventToListeners(event(accel, 20f));
		assertEquals(-48 + 40, ((LinearLayout.LayoutParams) last.getLayoutParams()).leftMargin);
	}

	/**
	 * The tilt goes in values[1], the y axis, with x and z at zero.
	 */
	private static android.hardware.SensorEvent event(Sensor sensor, float y) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, y, 0 }).build();
	}

	@Test
	public void figureCrossesAndComesBackInALoop() {
		View figure = main.findViewById(R.id.chicken);
		// It shows after 0.5 s; each pass, drawn frame by frame, ends with the figure hidden, and
		// the other pass begins 2 s later.
		host.idle(600);
		assertEquals(View.VISIBLE, figure.getVisibility());
		// The passes alternate: after the first pass the figure takes animationSet1, then after
		// the next pass it takes animationSet again.
		for (Animation next : new Animation[] { main.animationSet1, main.animationSet }) {
			// A pass may take up to 200 * 30 ms = 6 s to end with the figure hidden.
			for (int i = 0; i < 200 && figure.getVisibility() == View.VISIBLE; i++) {
				host.idle(30);
			}
			assertEquals(View.GONE, figure.getVisibility());
			// Up to 80 * 30 ms = 2.4 s covers the 2 s pause before the next pass shows the figure.
			for (int i = 0; i < 80 && figure.getVisibility() == View.GONE; i++) {
				host.idle(30);
			}
			assertEquals(next, figure.getAnimation());
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void backEndsTheApp() {
		// The current manager is kept so that finally can put it back for later tests.
		SecurityManager manager = System.getSecurityManager();
		// checkPermission allows everything, so restoring the manager still works, while checkExit
		// turns System.exit into an exception instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String sExit = null;
		try {
			host.back();
		} catch (SecurityException e) {
			sExit = e.getMessage();
		} finally {
			System.setSecurityManager(manager);
		}
		// The message carries the exit status, so this proves back called exit with 0.
		assertEquals("exit 0", sExit);
		assertTrue(main.isFinishing());
	}
}
