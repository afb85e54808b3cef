package com.bratavio.sdk.appaccess;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * APIs for getting all settings required to initialize Lock Screen.
 * This includes info about password and configurations like keyboard shuffle, attempt limit etc.
 */
interface AppLockSettings {

    /**
     * The typed text is compared with this using String.equals, so case and whitespace must match
     * exactly.
     */
    String getPassword();

    /**
     * LockScreenView also uses this as the minimum length at which input is checked.
     */
    int getMaxPasswordLength();

    boolean isPinCorrupted();

    boolean isAdsEnabled();

    String getAdUnitId(Context context);

    boolean isAttemptLimited();

    int getMaxAttempts();

    void showMessage(int resId);

    boolean isKeyboardShuffled(Context context);

    Drawable getHeaderIcon(Context context);
}
