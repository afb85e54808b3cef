/*
 * Each timer run asks the shared FileDeleterThreadPool to monitor its threads, and the FileWiper
 * owner is only stored.
 */
package com.bratavio.sdk.securedelete;

import java.util.TimerTask;

class SecureDeleteTimerTask extends TimerTask {

    final FileWiper owner;

    SecureDeleteTimerTask(FileWiper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileDeleterThreadPool.getInstance().monitorThreads();
    }
}
