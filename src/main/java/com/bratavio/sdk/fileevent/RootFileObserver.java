/*
 * Watches one root through its RecursiveFileObserver base, turning file events into listener codes
 * 17, 18 and 23, and reacts to media state events for that root. start clears the external flag,
 * begins watching and registers for media events; stop undoes both. A media-available event for
 * this root restarts watching with the external flag set, which enables code 23.
 */
package com.bratavio.sdk.fileevent;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;

class RootFileObserver extends RecursiveFileObserver implements MediaEventListener {
    private boolean watchingExternal = false;

    public RootFileObserver(FileMonitor root, String path) {
        super(path, 4264);
    }

    public void start() {
        // Every start returns to non-external mode until a state-2 event for this root sets the
        // flag again.
        this.watchingExternal = false;
        startWatching();
        SdCardStateMonitor.addListener(this);
    }

    public void stop() {
        stopWatching();
        SdCardStateMonitor.removeListener(this);
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
    }

    @Override
    public void onEvent(int event, String path) {
    }

    @Override
    public void onFileEvent(int event, String directory, String filename) {
        String fullPath = joinPath(directory, filename);
        // Paths StorageFile does not report as files are dropped, so directory events produce
        // nothing.
        if (new StorageFile(fullPath).isFile()) {
            // The mask keeps the low thirteen bits, so higher flag bits do not affect the match;
            // e.g. 0x40000008 & 0x1fff is 8.
            switch (event & 0x1fff) {
                // Both codes report as 18 for any directory, including /Android/data.
                case 8:
                case 128:
                    if (MonitorManager.listener != null) {
                        MonitorManager.listener.onFileEvent(18, fullPath);
                        return;
                    }
                    return;
                case 32:
                    if (!directory.contains("/Android/data")) {
                        if (MonitorManager.listener != null) {
                            MonitorManager.listener.onFileEvent(17, fullPath);
                            return;
                        }
                        return;
                    }
                    return;
                case 4096:
                    if (!directory.contains("/Android/data")) {
                        // Code 23 is reported only after this root was restarted as external
                        // media.
                        if (this.watchingExternal && MonitorManager.listener != null) {
                            MonitorManager.listener.onFileEvent(23, fullPath);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onMediaStateChanged(int state, String rootPath) {
        switch (state) {
            case 0:
                LogHelper.log("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : EXTERNAL_MEDIA_WARNING");
                // Warnings for other roots are ignored; only the matching observer stops.
                if (getRootPath().equals(rootPath)) {
                    stopWatching();
                    return;
                }
                return;
            case 1:
                LogHelper.log("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : EXTERNAL_MEDIA_UNAVAILABLE");
                return;
            case 2:
                LogHelper.log("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : EXTERNAL_MEDIA_AVAILABLE path: " + rootPath);
                // Without removable storage reported for the stored context, the event is dropped
                // even when the path matches.
                if (!DeviceInfo.hasRemovableStorage(MonitorManager.getContext())) {
                    LogHelper.log("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : SD card not available, so stop processing");
                    return;
                } else if (getRootPath().equals(rootPath)) {
                    // Watching stops and restarts so it resumes with the flag already set.
                    stopWatching();
                    this.watchingExternal = true;
                    startWatching();
                    return;
                } else {
                    LogHelper.log("FileEventSdk", 1, "QhFileObserver: onMemoryCardStateChanged() : SD card returning as not equal: " + getRootPath() + "," + rootPath);
                    return;
                }
            default:
                return;
        }
    }
}
