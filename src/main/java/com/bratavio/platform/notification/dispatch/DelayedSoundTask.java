/*
 * Runs off the calling thread, pausing two seconds and then handing the sound setting to the
 * notifier's changeSoundSetting; any exception is logged, never thrown.
 */
package com.bratavio.platform.notification.dispatch;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

import java.lang.ref.WeakReference;

class DelayedSoundTask implements Runnable {
    final AbstractNotifier notifier;
    /**
     * Held weakly, so the context may be gone when run fires; get() then yields null, which is
     * passed on unchanged.
     */
    final WeakReference contextReference;
    final int soundSetting;

    DelayedSoundTask(AbstractNotifier notifier, WeakReference contextReference, int soundSetting) {
        this.notifier = notifier;
        this.contextReference = contextReference;
        this.soundSetting = soundSetting;
    }

    @Override
    public void run() {
        try {
            // wait needs this object's monitor; without the synchronized block it throws
            // IllegalMonitorStateException.
            synchronized (this) {
                // wait two seconds before applying the sound setting
                wait(2000L);
                this.notifier.changeSoundSetting((Context) this.contextReference.get(), this.soundSetting);
            }
        } catch (Exception e) {
            LogHelper.logException("NOTIFICATIONS",
                    5, "Exception while changing sound setting: ", e);
        }
    }
}
