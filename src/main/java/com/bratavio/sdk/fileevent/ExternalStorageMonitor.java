/*
 * Watches the SD card directories from StorageUtils and, on any media event, adds the reported
 * mount path as a root, which FileMonitor ignores if already present. A reference count limits its
 * media registration to one across nested start and stop calls.
 */
package com.bratavio.sdk.fileevent;

import com.bratavio.lib.storage.StorageUtils;

class ExternalStorageMonitor extends FileMonitor implements MediaEventListener {
    private int refCount = 0;

    public ExternalStorageMonitor() {
        super(StorageUtils.getSdCardDirPaths());
    }

    @Override
    public void start() {
        synchronized (this) {
            if (this.refCount == 0) {
                SdCardStateMonitor.addListener(this);
            }
            this.refCount++;
        }
        super.start();
    }

    @Override
    public void stop() {
        synchronized (this) {
            this.refCount--;
            if (this.refCount == 0) {
                SdCardStateMonitor.removeListener(this);
            }
        }
        super.stop();
    }

    @Override
    public void onMediaStateChanged(int state, String rootPath) {
        addRoot2(rootPath);
    }
}
