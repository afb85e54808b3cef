package com.bratavio.platform.runningapp;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Watches which app is in front. Listeners register with a polling interval; while any is
 * registered the foreground package is read at the shortest interval asked for, and each change
 * is sent to every listener as event 121 with the package name. Reads come from the usage events
 * (API 22 and up, needs usage access), else from the running processes.
 */
public final class RunningAppManager {

    private static final String TAG = "RUNNING_APP";
    /** Event id a listener receives with the new foreground package name. */
    private static final int EVENT_FOREGROUND_APPLICATION = 121;
    /** How far back usage events are read for a query. */
    private static final long QUERY_WINDOW_MS = 60L * 60L * 1000L;

    private static RunningAppManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Handler2, Long> listeners = new HashMap<Handler2, Long>();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForeground();
        }
    };
    private String foregroundPackage;
    private boolean polling;

    private RunningAppManager() {
    }

    public static synchronized RunningAppManager getInstance() {
        if (instance == null) {
            instance = new RunningAppManager();
        }
        return instance;
    }

    /**
     * Adds (or re-adds with a new interval) a listener and starts polling. The next read comes at
     * once, so a shorter interval does not wait out a longer one already pending.
     */
    public synchronized void registerListener(Handler2 listener, long intervalMs) {
        if (listener == null) {
            return;
        }
        listeners.put(listener, intervalMs);
        polling = true;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    /** Removes a listener; polling stops with the last one. */
    public synchronized void unregisterListener(Handler2 listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            polling = false;
            handler.removeCallbacks(poll);
        }
    }

    /** The foreground package seen at the last poll or query, or null. */
    public synchronized String getForegroundPackage() {
        return foregroundPackage;
    }

    /**
     * Reads the foreground package now. With includeOwnApp false, this app's own screens (lock
     * and block overlays) are passed over and the app in front of the others is given.
     */
    public String queryForegroundPackage(boolean includeOwnApp) {
        Context context = ApplicationManager.getAppContext();
        String packageName = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                packageName = queryUsageEvents(context, includeOwnApp);
            }
            if (packageName == null) {
                packageName = queryProcesses(context, includeOwnApp);
            }
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "RunningAppManager: query failed", e);
        }
        if (packageName != null) {
            synchronized (this) {
                foregroundPackage = packageName;
            }
        }
        return packageName;
    }

    private static String queryUsageEvents(Context context, boolean includeOwnApp) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - QUERY_WINDOW_MS, now);
        if (events == null) {
            return null;
        }
        String last = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                    && (includeOwnApp || !context.getPackageName().equals(event.getPackageName()))) {
                last = event.getPackageName();
            }
        }
        return last;
    }

    private static String queryProcesses(Context context, boolean includeOwnApp) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null && process.pkgList.length > 0
                    && (includeOwnApp || !context.getPackageName().equals(process.pkgList[0]))) {
                return process.pkgList[0];
            }
        }
        return null;
    }

    private void checkForeground() {
        String previous;
        long interval;
        List<Handler2> targets;
        synchronized (this) {
            if (!polling) {
                return;
            }
            previous = foregroundPackage;
            interval = Long.MAX_VALUE;
            for (Long each : listeners.values()) {
                interval = Math.min(interval, each);
            }
            targets = new ArrayList<Handler2>(listeners.keySet());
        }
        String current = queryForegroundPackage(true);
        if (current != null && !current.equals(previous)) {
            LogHelper.log(TAG, 1, "RunningAppManager: foreground app = " + current);
            for (Handler2 listener : targets) {
                listener.handle(EVENT_FOREGROUND_APPLICATION, current);
            }
        }
        synchronized (this) {
            if (polling) {
                handler.postDelayed(poll, Math.max(100L, interval));
            }
        }
    }
}
