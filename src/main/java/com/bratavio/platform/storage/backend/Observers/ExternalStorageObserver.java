package com.bratavio.platform.storage.backend.Observers;

import android.os.FileObserver;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Single FileObserver on /mnt/. Events are held for 30 seconds before notifying, and a different
 * path is reported at once.
 */
public class ExternalStorageObserver extends FileObserver {
    private static ExternalStorageObserver instance = null;
    private Timer timer;
    private TimerTask notifyTask;
    String lastPath;

    private ExternalStorageObserver(String path) {
        super(path);
    }

    @Override
    // The files modified will be passed as any one event bypassing all
    // subsequent as it reaches to 30 sec.
    public void onEvent(int event, String path) {

        // Only a path that differs from the recorded lastPath skips the 30 second wait.
        if (lastPath != null && !lastPath.equals(path)) {
            // When 2 different paths are obtained, we don't wait and notify about the new path right away.
            lastPath = path;
            LogHelper.log("GENERAL", 1, "New Path found. Notify now : "+lastPath+" : "+path);
            ApplicationManager.getInstance().notifyEvent(40, lastPath, 32);
        } else {
             /* When any event happens in any directory, we immediately don't trigger notification.
            We start a timer and on timer expiry, only then we notify.
            If another event happens in between, we cancel this timerTask and start the 30 second wait again.*/
            if (timer == null) {
                // if the timer is null, means the time we are waiting for next event starts right now.
                timer = new Timer();
            }
            else{
                // if the timer is already there, cancel it and start a new one from the new event.
                timer.cancel();
                // A cancelled Timer cannot schedule again, so each new event needs a fresh Timer.
                timer = new Timer();
            }
            lastPath = path;
            notifyTask = new ExternalNotifyTask(this);
            timer.schedule(notifyTask, 30000L);
        }

    }

    /**
     * Repeated calls keep the single watching instance.
     */
    public static void start() {
        if (instance == null) {
            instance = new ExternalStorageObserver("/mnt/");
            instance.startWatching();
        }
    }

    public static void stop() {
        if (instance != null) {
            instance.stopWatching();
            if (instance.timer != null) {
                instance.timer.cancel();
            }
            // Clearing the instance lets a later start() create and watch again.
            instance = null;
        }
    }
}
