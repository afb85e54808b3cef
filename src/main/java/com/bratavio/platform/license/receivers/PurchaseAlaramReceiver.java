/*
 * Broadcast receiver that starts purchase verification through the PurchaseManager singleton
 * whenever it fires, whatever the intent holds.
 */
package com.bratavio.platform.license.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.license.backend.PurchaseManager;

public class PurchaseAlaramReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        PurchaseManager.getInstance().startVerification();
    }


}
