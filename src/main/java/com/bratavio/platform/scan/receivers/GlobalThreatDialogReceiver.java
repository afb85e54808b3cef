package com.bratavio.platform.scan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.scan.ui.engineupdate.GlobalThreatDialogFragment;

/**
 * Receives com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG, the tap on a threats-detected
 * notification, and opens the global threat list for the kind in EXTRA_FRAGMENT_ARGS VIRUS_TYPE
 * (1 malware, 2 adware) in the antivirus screen.
 */
public class GlobalThreatDialogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle args = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
        int virusType = (args == null) ? 0 : args.getInt("VIRUS_TYPE");
        LogHelper.log("SCANNER", 3, "GlobalThreatDialogReceiver: onReceive() : VIRUS_TYPE: " + virusType);
        if (virusType != 1 && virusType != 2) {
            return;
        }
        Intent screen = new Intent(context, ScanUi.class);
        screen.putExtra("EXTRA_FRAGMENT_NAME", GlobalThreatDialogFragment.class.getName());
        screen.putExtra("EXTRA_FRAGMENT_ARGS", args);
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(screen);
    }
}
