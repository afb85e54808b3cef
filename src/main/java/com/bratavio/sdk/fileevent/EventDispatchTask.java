package com.bratavio.sdk.fileevent;

/**
 * Sends one media state change to every listener registered at run time. It runs where
 * SharedBackgroundHandler posts it.
 */
final class EventDispatchTask implements Runnable {
    final int eventType;
    final String path;

    EventDispatchTask(int eventType, String path) {
        this.eventType = eventType;
        this.path = path;
    }

    @Override
    public void run() {
        // Size is taken once: listeners added while dispatching are not notified in this pass
        int size = SdCardStateMonitor.listeners.size();
        for (int i = 0; i < size; i++) {
            SdCardStateMonitor.listeners.get(i).onMediaStateChanged(this.eventType, this.path);
        }
    }
}
