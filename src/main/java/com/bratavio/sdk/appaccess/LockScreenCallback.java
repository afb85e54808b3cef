package com.bratavio.sdk.appaccess;

import android.content.Context;

/**
 * Callback for communication from lock screen view to services.
 */
interface LockScreenCallback extends AppLockSettings {

    /**
     * LockScreenView itself never calls this.
     */
    void onLockShown(Context context);
    
    /**
     * Callback when app successfully unlocked.
     */
    void onLockPackage(String packageName);
}
