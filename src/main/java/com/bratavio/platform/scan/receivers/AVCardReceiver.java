package com.bratavio.platform.scan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;

/**
 * Alarm fallback of the reminder jobs (ScanUiHelper.createCardPendingIntent): KEY_CARD_TYPE 1 adds
 * the background-scan card, 2 the schedule-scan card, 3 runs the one-off system-app scan.
 */
public class AVCardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final int cardType = intent.getIntExtra("KEY_CARD_TYPE", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cardType == 1) {
                    ScanUiHelper.addBackgroundScanNowCard2();
                } else if (cardType == 2) {
                    ScanUiHelper.addScheduleScanNowCard2();
                } else if (cardType == 3) {
                    AntiVirusController.executeSystemAppScan();
                }
            }
        }).start();
    }
}
