/*
 * Keeps a static list of media listeners and a receiver for SD card media broadcasts, registering
 * the receiver when the list reaches one listener and unregistering it when the list is empty.
 * Posted events run on a shared background handler, which calls the listeners in list order.
 */
package com.bratavio.sdk.fileevent;

import android.content.IntentFilter;

import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

class SdCardStateMonitor {
    static SdCardStateReceiver receiver;
    static ArrayList<MediaEventListener> listeners = new ArrayList();

    SdCardStateMonitor() {
    }

    static void addListener(MediaEventListener listener) {
        // Each listener appears at most once in the list.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (listeners.size() == 1) {
            register();
        }
    }

    static void removeListener(MediaEventListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        if (listeners.size() == 0) {
            unregister();
        }
    }

    static void register() {
        try {
            receiver = new SdCardStateReceiver();
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction("android.intent.action.MEDIA_EJECT");
            mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            mediaFilter.addAction("android.intent.action.MEDIA_CHECKING");
            mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
            mediaFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            // These broadcasts carry the mount path as a file URI, so without the file scheme the
            // filter would not match them.
            mediaFilter.addDataScheme("file");
            MonitorManager.getContext().registerReceiver(receiver, mediaFilter);
        } catch (Exception ex) {
            LogHelper.logException("FileEventSdk", 5, "SDCardStateChangeMonitor : register", ex);
        }
    }

    static void unregister() {
        try {
            if (receiver != null) {
                MonitorManager.getContext().unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            LogHelper.logException("FileEventSdk", 5, "SDCardStateChangeMonitor : unregister", ex);
        }
    }

    static void postEvent(int event, String rootPath) {
        // Dispatch leaves the broadcast callback and runs on the shared handler.
        SharedBackgroundHandler.getInstance().post(new EventDispatchTask(event, rootPath));
    }
}
