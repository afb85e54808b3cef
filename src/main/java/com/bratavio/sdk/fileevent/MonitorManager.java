/*
 * Static holder for the context, the file-event listener, the active monitor and the latest media
 * listener. setListener replaces any running monitor with a newly started ExternalStorageMonitor;
 * stopMonitoring stops the monitor, keeps its reference and clears the listener, so observers then
 * report nothing.
 */
package com.bratavio.sdk.fileevent;

import android.content.Context;

class MonitorManager {
    private static Context context;
    static MediaEventListener mediaListener;
    private static FileMonitor monitor;
    static FileEventListener listener;

    MonitorManager() {
    }

    public static void setContext(Context contextRec) {
        context = contextRec;
    }

    public static void setListener(FileEventListener listenerRec) {
        listener = listenerRec;
        // The old monitor stops before the new one starts, so its observers are released first.
        if (monitor != null) {
            monitor.stop();
        }
        monitor = new ExternalStorageMonitor();
        monitor.start();
    }

    public static void stopMonitoring() {
        if (monitor != null) {
            monitor.stop();
        }
        listener = null;
    }

    public static void addMediaListener(MediaEventListener listenerRec) {
        mediaListener = listenerRec;
        SdCardStateMonitor.addListener(listenerRec);
    }

    public static void removeMediaListener() {
        if (mediaListener != null) {
            SdCardStateMonitor.removeListener(mediaListener);
            mediaListener = null;
        }
    }

    static Context getContext() {
        return context;
    }
}
