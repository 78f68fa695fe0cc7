/*
 * Application subclass that, at process start, fills the screen-scale fields of Constant from the
 * display and, on first launch, stores a device-derived id and a default player name. Every other
 * method reads or writes one entry in the single private preferences file named by PREFER_FILE.
 * Activities therefore share game state through this object instead of through fields: player,
 * best score, per-level scores and help flags, scene progress, music and help count. Each setter
 * commits at once on the calling thread, and each getter supplies its own default when the key is
 * absent.
 */
package cn.solrelin.entertainment.killer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.solrelin.entertainment.killer.util.Constant;

import java.util.UUID;

public class AnShaXingDongApp extends Application {

	/**
	 * These strings are the persisted file and key names, so renaming one leaves values saved
	 * under the old name unreadable.
	 */
	public static final String PREFER_FILE = "anshaxingdong";
	public static final String GAME_MUSIC = "music";
	public static final String GAME_PLAYER = "name";
	public static final String GAME_NEED_SUBMIT = "submit";
	public static final String PHONE_ID = "phoneid";
	public static final String GAME_HIGHEST_SCORE = "highestscore";
	public static final String GAME_IS_FIRST_START = "isfirststart";

	public static final String INTENT_GAME_TAG = "gametag";
	public static final String INTENT_CHANGE_NAME = "changename";

	@Override
	public void onCreate() {
		super.onCreate();
		// The system density must be set before SCALE is computed from it below.
		Constant.DENSITY_DEFAULT = getResources().getDisplayMetrics().density;
		// Local density is screen height over a 320-pixel baseline. A 480-pixel-high screen gives
		// 1.5, so STOCK becomes (int)(52 * 1.5) = 78, and with a system density of 1.5 SCALE is
		// 1.0.
		Constant.DENSITY_LOCAL = getResources().getDisplayMetrics().heightPixels / 320f;
		Constant.SCALE = Constant.DENSITY_LOCAL / Constant.DENSITY_DEFAULT;
		Constant.STOCK = (int) (52 * Constant.DENSITY_LOCAL);
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		pf.getString(GAME_PLAYER, getString(R.string.gamename));
		// The default equals the key text, so it comes back only while no id is stored. A stored
		// UUID string never matches it, which makes this the first-launch test.
		String phoneId = pf.getString(PHONE_ID, "phoneid");
		// First launch: derive a device id and a default player name
		if (phoneId.equals("phoneid")) {
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			// Prefixing with an empty literal turns a null return into the text "null", so the
			// hashCode calls below cannot throw.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);
			// The upper 64 bits are the sign-extended hash of the Android id. The lower 64 hold
			// the device-id hash in their top half and the SIM-serial hash in their bottom half,
			// masked with 0xffffffffL so a negative int cannot sign-extend over the top half.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			String gPhoneID = deviceUuid.toString();
			// The default player name is the game-name string followed by the device id text.
			String gGamePlayer = getString(R.string.gamename) + tmDevice;
			SharedPreferences.Editor pe = pf.edit();
			pe.putString(PHONE_ID, gPhoneID);
			pe.putString(GAME_PLAYER, gGamePlayer);
			// Id and name go out in one commit, so both are stored or neither is.
			pe.commit();
		}
	}
	
	/**
	 * The stored best defaults to -1, so any non-negative score beats an empty record. The test is
	 * strict: a stored 120 against a current 120 returns false.
	 */
	public boolean isNeedRefreshScore(int curScore) {
		SharedPreferences pf = getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		int gScore = pf.getInt(GAME_HIGHEST_SCORE, -1);
		if (curScore > gScore) {
			return true;
		}
		return false;
	}
	
	public void savePlayer(String player) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putString(GAME_PLAYER, player);
		pe.commit();
	}
	
	public void saveIsFirstStart(boolean isFirstStart) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putBoolean(GAME_IS_FIRST_START, isFirstStart);
		pe.commit();
	}
	
	public void saveNeedSubmit(boolean isNeed) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putBoolean(GAME_NEED_SUBMIT, isNeed);
		pe.commit();
	}
	
	public void saveHighestScore(int score) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putInt(GAME_HIGHEST_SCORE, score);
		pe.commit();
	}
	
	public String getCurPlayer() {
		return getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE).getString(GAME_PLAYER, "Player");
	}
	
	public boolean isNeedSubmit() {
		return getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE).getBoolean(GAME_NEED_SUBMIT, true);
	}
	
	public String getPhoneId() {
		return getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE).getString(PHONE_ID, "");
	}
	
	public int getHighestScore() {
		return getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE).getInt(GAME_HIGHEST_SCORE, -1);
	}
	
	/**
	 * Reads the flag written by saveIsFirstStart, which stays true until that is called with
	 * false.
	 */
	public boolean isFirstSubmit() {
		return getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE).getBoolean(GAME_IS_FIRST_START, true);
	}
	
	/**
	 * Scores are keyed per scene and level, so scene 2 level 5 is stored as score_2_5. getScore
	 * returns 0 for a pair never saved.
	 */
	public void saveScore(int sceneId, int level, int score) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putInt("score_" + String.valueOf(sceneId) + "_"
				+ String.valueOf(level), score);
		pe.commit();
	}

	public int getScore(int sceneId, int level) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		return pf.getInt("score_" + String.valueOf(sceneId) + "_"
				+ String.valueOf(level), 0);
	}

	/**
	 * The level is kept as a string per scene, e.g. under currentlevel3. getCurrentLevel returns
	 * "0" when none is saved.
	 */
	public void saveCurrentLevel(String lvlString, int sceneId) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putString("currentlevel" + String.valueOf(sceneId), lvlString);
		pe.commit();
	}

	public String getCurrentLevel(int sceneId) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		return pf.getString("currentlevel" + String.valueOf(sceneId), "0");
	}

	/**
	 * scene and scene_ok are separate integer entries, and both read back as 0 when unset.
	 */
	public void saveScene(int sceneId) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putInt("scene", sceneId);
		pe.commit();
	}

	public int getScene() {
		return getApplicationContext().getSharedPreferences(PREFER_FILE,
				MODE_PRIVATE).getInt("scene", 0);
	}

	public void saveOkScene(int oksceneId) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putInt("scene_ok", oksceneId);
		pe.commit();
	}

	public int getOkScene() {
		return getApplicationContext().getSharedPreferences(PREFER_FILE,
				MODE_PRIVATE).getInt("scene_ok", 0);
	}

	public boolean getMusicState() {
		return getApplicationContext().getSharedPreferences(PREFER_FILE,
				MODE_PRIVATE).getBoolean(GAME_MUSIC, true);
	}

	public void saveMusicState(boolean musicOn) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putBoolean(GAME_MUSIC, musicOn);
		pe.commit();
	}

	/**
	 * Stores the absolute help count, not an increment. Callers add to getHelpNum themselves, as
	 * GetHelpActivity does.
	 */
	public void savaHelpNum(int num) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putInt("help_num", num);
		pe.commit();
	}

	public int getHelpNum() {
		return getApplicationContext().getSharedPreferences(PREFER_FILE,
				MODE_PRIVATE).getInt("help_num", 0);
	}

	public void saveLoadDate(String curDate) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putString("last_load_date", curDate);
		pe.commit();
	}

	public String getLastloadDate() {
		return getApplicationContext().getSharedPreferences(PREFER_FILE,
				MODE_PRIVATE).getString("last_load_date", "2012-12-22");
	}

	/**
	 * Help flags reuse the scene_level key scheme with a help_ prefix. getHelp defaults to true
	 * for a pair never written.
	 */
	public void saveHelp(int sceneId, int level, boolean help) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor pe = pf.edit();
		pe.putBoolean("help_" + String.valueOf(sceneId) + "_"
				+ String.valueOf(level), help);
		pe.commit();
	}

	public boolean getHelp(int sceneId, int level) {
		SharedPreferences pf = getApplicationContext().getSharedPreferences(
				PREFER_FILE, MODE_PRIVATE);
		return pf.getBoolean("help_" + String.valueOf(sceneId) + "_"
				+ String.valueOf(level), true);
	}
}
