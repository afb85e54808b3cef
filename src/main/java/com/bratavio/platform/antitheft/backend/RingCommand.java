package com.bratavio.platform.antitheft.backend;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.IdRes;

/**
 * Plays the ring sound in a loop at full alarm volume, even when the phone is silenced, until
 * stopRing. The alarm volume is put back afterwards.
 */
public class RingCommand {

	private static RingCommand instance;

	private MediaPlayer player;
	private int savedVolume = -1;

	public static synchronized RingCommand getInstance() {
		if (instance == null) {
			instance = new RingCommand();
		}
		return instance;
	}

	private RingCommand() {
	}

	public synchronized boolean isRinging() {
		return player != null;
	}

	public synchronized void startRing() {
		if (player != null) {
			return;
		}
		Context context = ApplicationManager.getAppContext();
		try {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audio != null) {
				savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
				audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			}
			player = MediaPlayer.create(context, IdRes.ring,
					new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build(), 0);
			if (player != null) {
				player.setLooping(true);
				player.start();
			}
		} catch (Exception e) {
			LogHelper.logException("AT", 5, "RingCommand : cannot ring", e);
			player = null;
		}
	}

	public synchronized void stopRing() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				LogHelper.log("AT", 3, "RingCommand : player already stopped");
			}
			player.release();
			player = null;
		}
		if (savedVolume >= 0) {
			AudioManager audio = (AudioManager) ApplicationManager.getAppContext().getSystemService(Context.AUDIO_SERVICE);
			if (audio != null) {
				audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
			}
			savedVolume = -1;
		}
	}
}
