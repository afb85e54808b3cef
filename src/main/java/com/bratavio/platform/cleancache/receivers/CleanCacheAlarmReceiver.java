package com.bratavio.platform.cleancache.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.java.event.EventSource;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.scheduler.CleanCacheThread;

/**
 * This class implements a BroadcastReceiver to receive the cache cleaning alarm
 * triggers.<br>
 * <br>
 * The alarm type is read from the "TYPE" extra of the intent and the cleaning
 * for that type is started on a separate thread.
 */
public class CleanCacheAlarmReceiver extends BroadcastReceiver {

    private CleanCacheThread cacheThread = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Nothing starts unless the intent and build info are present, isRunning() is true and
        // isEnabled() is false.
        final EventSource check = ApplicationManager.getInstance().getBuildInfo();
        if (null == intent || null == check || !check.isActivatedOnServer() || check.isEnabled()) {
            return;
        }

        // A missing "TYPE" extra yields -1, so an intent without it starts no thread.
        final int reqCode = intent.getIntExtra("TYPE", -1);
        if (-1 != reqCode) {
            cacheThread = new CleanCacheThread(reqCode);
            cacheThread.start();
        }

    }

}
