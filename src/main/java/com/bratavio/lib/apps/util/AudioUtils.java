/*
 * Static wrappers around the platform AudioManager that read or change ringer mode, stream
 * volumes, speakerphone and audio mode. Each method fetches the audio service from the given
 * Context on every call and holds no state between calls, so callers combine them freely, for
 * example applying settings with applyAudioProfile and later reading them back with
 * getStreamVolume2, getAudioMode or getRingerMode2. sendMusicCommand changes no AudioManager state
 * and instead broadcasts a command intent.
 */
package com.bratavio.lib.apps.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

public class AudioUtils
{	
	
	public static final void setRingerMode2(Context context, int ringerMode) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setRingerMode(ringerMode);
	}
	
	public static final void setLowestVolume(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Sets the voice-call stream to index 1 rather than 0, and flags 0 means no volume panel
		// or sound accompanies the change.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
	}
	
	/**
	 * Applies four settings in a fixed order: music volume, speakerphone, audio mode, then ringer
	 * mode. volume is an absolute STREAM_MUSIC index, and audiMode and ringerMode are passed
	 * straight through as AudioManager constants.
	 */
	public static final void applyAudioProfile(Context context, int volume, int audiMode, int ringerMode, boolean speaker) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		audioManager.setSpeakerphoneOn(speaker);
		audioManager.setMode(audiMode);
		audioManager.setRingerMode(ringerMode);
	}

	public static void sendMusicCommand(Context context, String cmd) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The AudioManager serves only as a null gate. The command string goes out in the
		// "command" extra of a broadcast, so what it does depends on whichever receiver handles
		// that action.
		if (am != null) {
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", cmd);
			context.sendBroadcast(intent);
		}

	}
	
	@SuppressWarnings("deprecation")
	public static final void setMuted(Context context, boolean muted) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// From API 23 the mute is applied with adjustStreamVolume mute or unmute, and older
		// releases fall back to setStreamMute. STREAM_SYSTEM is the only stream touched either
		// way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (muted) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
						AudioManager.ADJUST_MUTE, 0);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
						AudioManager.ADJUST_UNMUTE, 0);
			}
		} else {
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
		}
    	
	}
	
	public static final void setSilentMode(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Ringer vibration is switched off before the ringer goes silent, so the device ends up
		// neither ringing nor vibrating.
		audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
	
	public static final int getRingerMode2(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}
	
	public static final boolean isMusicActive2(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMusicActive();
	}
	
	/**
	 * streamType is an AudioManager STREAM_ constant, and the returned index's range depends on
	 * that stream.
	 */
	public static final int getStreamVolume2(Context context, int streamType) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(streamType);
	}
	
	public static final boolean isSpeakerphoneOn2(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}
	public static final int getAudioMode(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getMode();
	}
	
	public static final boolean isWiredHeadsetOn2(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isWiredHeadsetOn();
	}	
	
}
