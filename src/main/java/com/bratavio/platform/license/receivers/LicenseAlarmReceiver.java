/*
 * Broadcast receiver that shows the license promo card through LicenseCardManager whenever it
 * fires, ignoring the intent's action and extras.
 */
package com.bratavio.platform.license.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.license.ui.activation.LicenseCardManager;

public class LicenseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LicenseCardManager.showPromoCard();

    }

}
