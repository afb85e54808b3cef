/*
 * Event-bus service for the quick settings notification. Below Android 3.0 (API 11), onStart
 * disables feature 31. From API 11 on, it posts a QuickSettingsRefresher to run on the main thread
 * 700 ms later. onStop cancels the feature notification, and handle answers 2 for every event.
 */
package com.bratavio.platform.services;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.quicksettings.notification.FeatureNotificationManager;

public class QuickSettingsNotificationService implements EventListener, Handler2 {
    private static final String LOG_TAG = "QUICKSETTINGS_NOTIFICATION";

    @Override
    public void onStart() {
        LogHelper.log(LOG_TAG, 1, "Starting Quick Settings Notification Service");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            LogHelper.log(LOG_TAG, 1, "Android version<=2.3 or >=5.0: Stopping service");
            ApplicationManager.getInstance().disableFeature(31);

        } else {
            // A Handler bound to the main looper makes the refresher run on the UI thread,
            // whichever thread calls onStart.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new QuickSettingsRefresher(this), 700);
        }
    }

    @Override
    public void onStop() {
        LogHelper.log(LOG_TAG, 1, "Stopping Quick Settings Notification Service");
        FeatureNotificationManager.getInstance().cancelNotification();
    }

    @Override
    public int handle(int option, Object o) {
        return 2;
    }
}
