/*
 * Handles the broadcast sent when Vault captures an intruder image. It reads an integer "error"
 * extra and, depending on its value, adds a low-memory dashboard card, logs that the camera was
 * unavailable, or, if a non-blank "path" extra is present, sends an analytics event and passes the
 * event to VaultUiHelper.processIntruderEvent.
 */
package com.bratavio.platform.vault.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.common.utils.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.ui.VaultUiHelper;

/**
 * Receives and processes the intruder image broadcasts of Vault.
 */
public class VaultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The null check comes first so that equals is never called on a null action; any other
        // action does nothing.
        if(action != null && action.equals("com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED")) {
            LogHelper.log("VAULT", 1, "VaultCardReceiver: process Intruder event");

            // error 2: low storage, error 1: camera not available
            int errorList = intent.getIntExtra("error",0);
            // If the intent has no "error" extra, the value defaults to 0, which leads to the
            // image branch below.
            if (2 == errorList)
            {
                GalleryIntruderUtil.addLowMemoryCardForIntruder();
            } else if(1 == errorList)
            	LogHelper.log("SETTINGS", 3, "VaultCardReceiver: process Intruder event:ERROR_CAMERA_NOT_AVAILABLE.");
            else
            {
                // A blank or absent path skips both the analytics event and the UI update.
                String arrayOfPath = intent.getExtras().getString("path");
                if(!StringUtils.isBlank(arrayOfPath))
                {
                    GoogleAnalyticsTracker.getInstance().sendEvent(
                            "Vault",
                            "Functionality",
                            ResourceUtils.getString(VaultStrings.analytics_vault_intruder_captured), null);
                    LogHelper.log("VAULT", 1, "Intruder Image Path: " + arrayOfPath);
                    VaultUiHelper.processIntruderEvent();
                }

            }
        }
    }
}
