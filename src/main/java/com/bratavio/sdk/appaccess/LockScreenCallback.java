package com.bratavio.sdk.appaccess;

import android.content.Context;

/**
 * Callback for communication from lock screen view to services.
 */
interface LockScreenCallback extends AppLockSettings {

    /**
     * Callback when the lock screen overlay has been dismissed after an unlock.
     */
    void onOverlayDismissed(Context context);
    
    /**
     * Callback when app successfully unlocked.
     */
    void onLockPackage(String packageName);
}
