package com.bratavio.platform.alerts;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.shareapp.ui.activities.ScrShareApp;

/**
 * The share-the-app screen seen from the settings.
 */
public class ShareAppHelper {

    private ShareAppHelper() {
    }

    /** The screen that shares this app (Bluetooth, Wi-Fi Direct, other apps). */
    public static Intent createShareAppIntent() {
        return new Intent(ApplicationManager.getAppContext(), ScrShareApp.class);
    }
}
