/*
 * Static entry points forwarding to MonitorManager; call init before setListener, because
 * setListener starts monitoring, which registers a broadcast receiver through the stored context.
 */
package com.bratavio.sdk.fileevent;

import android.content.Context;

public class FileEventSdk {
    public static void init(Context context) {
        MonitorManager.setContext(context);
    }

    public static void setListener(FileEventListener listener) {
        MonitorManager.setListener(listener);
    }

    public static void stop() {
        MonitorManager.stopMonitoring();
    }

    public static void addMediaListener(MediaEventListener listener) {
        MonitorManager.addMediaListener(listener);
    }

    public static void removeMediaListener() {
        MonitorManager.removeMediaListener();
    }
}
