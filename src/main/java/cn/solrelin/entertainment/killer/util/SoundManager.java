/*
 * Lazily created singleton that plays a looping background track through MediaPlayer and short
 * effects through a SoundPool. loadSoundRes must run before pauseBgSound or playSound, since it
 * creates the pool and the array of sample ids that the type constants index into. Playback starts
 * only while GameActivity.bMusicOn is true. relase frees both players and drops the singleton, so
 * the next getInstance builds a new, unloaded one.
 */
package cn.solrelin.entertainment.killer.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.solrelin.entertainment.killer.R;
import cn.solrelin.entertainment.killer.activity.GameActivity;

public class SoundManager {

	public static final int CLICKBTN = 0;
	public static final int OPENDOOR = 1;
	public static final int CLOSEDOOR = 2;
	public static final int STAR = 3;
	public static final int SUCCESS = 4;
	public static final int FIAL = 5;
	public static final int BAOZHA = 6;
	public static final int PAODAN = 7;
	public static final int LUOSHUI = 8;
	public static final int CAISHUI = 9;
	public static final int XUANZHUAN = 10;
	public static final int SHUIDI = 12;
	


	private MediaPlayer bgMediaPlayer;
	private static SoundManager instance;
	private Context mContext;
	public SoundPool mSoundPool;
	private int[] arrSound;

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public void loadSoundRes(Context pContext) {
		mContext = pContext;

		bgMediaPlayer = MediaPlayer.create(mContext, R.raw.bg);
		if (bgMediaPlayer != null) {
			bgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			bgMediaPlayer.setLooping(true);
		}

		// Up to 10 effects can sound at once.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// Order must match the type constants: entry i is the sample played for constant value i.
		int arrRes[] = { R.raw.chickbtn, R.raw.opendoor, R.raw.closedoor,
				R.raw.star, R.raw.success, R.raw.faile ,R.raw.baozha,R.raw.paodan,R.raw.luoshui,R.raw.caishui,R.raw.xuanzhuan};
		arrSound = new int[arrRes.length];
		int i = 0;
		for (int res : arrRes) {
			// load returns a sample id, which playSound later hands to play.
			arrSound[i] = mSoundPool.load(pContext, res, 1);
			i++;
		}
	}

	public void playBgSound() {
		if (bgMediaPlayer != null && GameActivity.bMusicOn) {
			bgMediaPlayer.start();
		}
	}

	public void pauseBgSound() {
		if (bgMediaPlayer != null && bgMediaPlayer.isPlaying()) {
			bgMediaPlayer.pause();
		}
		for (int i = 0; i < arrSound.length; i++) {
			if (mSoundPool != null) {
				mSoundPool.pause(arrSound[i]);
			}
		}
	}

	public int playSound(int type) {
		if (GameActivity.bMusicOn && mSoundPool != null) {
			// Full left and right volume, priority 0, no loop, normal rate; returns the stream id,
			// or 0 when sound is off or the pool is released.
			return mSoundPool.play(arrSound[type], 1, 1, 0, 0, 1);
		}
		return 0;
	}

	public void relase() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		if (bgMediaPlayer != null) {
			bgMediaPlayer.release();
			bgMediaPlayer = null;
		}
		instance = null;
	}

}
