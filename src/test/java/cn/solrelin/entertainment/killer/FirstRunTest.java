/*
 * Checks the first-run setup on Robolectric's default screen: density and scale 1, STOCK 52, a
 * 36-character phone id and a default player name of the game name plus "null".
 */
package cn.solrelin.entertainment.killer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solrelin.entertainment.killer.util.Constant;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void scaleFactorsAndOneTimeDeviceIdAndPlayerName() {
		AnShaXingDongApp app = (AnShaXingDongApp) RuntimeEnvironment.getApplication();
		// A 320-pixel-high screen at density 1.
		assertEquals(1f, Constant.DENSITY_LOCAL, 0f);
		assertEquals(1f, Constant.SCALE, 0f);
		assertEquals(52, Constant.STOCK);
		String sPhoneId = app.getPhoneId();
		assertEquals(36, sPhoneId.length());
		assertEquals(app.getString(R.string.gamename) + "null", app.getCurPlayer());
		app.savePlayer("Renamed");
		// A second onCreate keeps the same id and reads back the saved name.
		app.onCreate();
		assertEquals(sPhoneId, app.getPhoneId());
		assertEquals("Renamed", app.getCurPlayer());
	}
}
