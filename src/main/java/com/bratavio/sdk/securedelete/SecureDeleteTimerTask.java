package com.bratavio.sdk.securedelete;

import java.util.TimerTask;

class SecureDeleteTimerTask extends TimerTask {

    final CallbackHolder owner;

    SecureDeleteTimerTask(CallbackHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileDeleterThreadPool.getInstance().monitorThreads();
    }
}
