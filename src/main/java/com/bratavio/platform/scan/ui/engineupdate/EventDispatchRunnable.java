/*
 * Carries one download event from handle to the main thread: posted to a main-looper Handler, its
 * run passes the stored event to the fragment's onEngineDownloadEvent, which updates the dialog
 * views there.
 */
package com.bratavio.platform.scan.ui.engineupdate;

import com.bratavio.platform.scan.engine.download.ScanEngineFileDownloadEvent;

class EventDispatchRunnable implements Runnable {
    final EngineDownloadFragment fragment;
    final ScanEngineFileDownloadEvent event;

    EventDispatchRunnable(EngineDownloadFragment engineDownloadFragment, ScanEngineFileDownloadEvent scanEngineFileDownloadEvent) {
        this.fragment = engineDownloadFragment;
        this.event = scanEngineFileDownloadEvent;
    }

    @Override
    public void run() {
        this.fragment.onEngineDownloadEvent(this.event);
    }
}
