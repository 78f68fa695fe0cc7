package cn.solrelin.entertainment.killer;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.solrelin.entertainment.killer.activity.SplashActivity;

/**
 * Starts the app as Android does, from the manifest's launcher activity, with Robolectric as the
 * host, then takes the player's commands from standard input, one a line:
 * tap NAME (a button's id or text), item N (grid item on the page in front), touch X Y,
 * drag X1 Y1 X2 Y2, wait MS (in real time), back. After each it prints the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		System.out.println(host.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String sLine; (sLine = in.readLine()) != null;) {
			String[] arrWord = sLine.trim().split("\\s+", 2);
			String[] arrArg = arrWord.length > 1 ? arrWord[1].split("\\s+") : new String[0];
			try {
				if (!command(host, arrWord[0], arrWord.length > 1 ? arrWord[1] : "", arrArg)) {
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("> " + sLine + "\n  cannot: " + e.getMessage());
				continue;
			}
			System.out.println("> " + sLine + "\n" + host.describe());
		}
		host.close();
	}

	private static boolean command(Host host, String sCommand, String sRest, String[] arrArg) throws InterruptedException {
		switch (sCommand) {
		case "tap":
			host.click(sRest);
			break;
		case "item":
			host.item(Integer.parseInt(arrArg[0]));
			break;
		case "touch":
			host.tap(Float.parseFloat(arrArg[0]), Float.parseFloat(arrArg[1]));
			break;
		case "drag":
			host.drag(Float.parseFloat(arrArg[0]), Float.parseFloat(arrArg[1]),
					Float.parseFloat(arrArg[2]), Float.parseFloat(arrArg[3]));
			break;
		case "wait":
			// The frames keep pace with the wall clock, on which the game's timer runs.
			long lStart = System.currentTimeMillis();
			long lWait = Long.parseLong(arrArg[0]);
			for (long t = 0; t < lWait; t += 30) {
				host.idle(30);
				Thread.sleep(Math.max(0, lStart + t + 30 - System.currentTimeMillis()));
			}
			break;
		case "back":
			host.back();
			break;
		default:
			return false;
		}
		return true;
	}
}
