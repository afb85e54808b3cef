package com.bratavio.platform.appaccess;

public interface AppAccessListener {

    /** The first app was locked: foreground monitoring is needed. */
    void resumeMonitoring();

    /** The last locked app was unlocked: foreground monitoring can stop. */
    void pauseMonitoring();

    void onProgress(int value);
}
