/*
 * Thread that plays the full-charge ringtone passed in by BatteryNotificationController and
 * discards any exception raised during playback.
 */
package com.bratavio.platform.battery.alert;

import android.media.Ringtone;

final class FullChargeRingtoneThread extends Thread {
    final Ringtone ringtone;

    FullChargeRingtoneThread(Ringtone ringtone) {
        this.ringtone = ringtone;
    }

    @Override
    public void run() {
        try {
            this.ringtone.play();
        } catch (Exception e) {
            // playback failures are ignored
        }
    }
}
