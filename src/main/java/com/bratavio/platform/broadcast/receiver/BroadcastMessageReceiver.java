package com.bratavio.platform.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.broadcast.dialog.BroadcastDialogFragment;

/**
 * Receives the broadcast message that BroadcastJob sends when it is due
 * (com.qh.broadcast.ACTION_GET_BROADCAST, extra "BroadcastInfo") and shows it in
 * {@link BroadcastDialogFragment}, hosted by the transparent dialog screen.
 */
public class BroadcastMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_GET_BROADCAST = "com.qh.broadcast.ACTION_GET_BROADCAST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_GET_BROADCAST.equals(intent.getAction()) || !intent.hasExtra("BroadcastInfo")) {
            return;
        }
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageReceiver: showing broadcast message");
        Intent dialogIntent = new Intent(context, ScrCBDialogTransperantActivity.class);
        dialogIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", BroadcastDialogFragment.class.getName());
        Bundle arguments = new Bundle();
        arguments.putParcelable("BroadcastInfo", intent.getParcelableExtra("BroadcastInfo"));
        dialogIntent.putExtra("EXTRA_FRAGMENT_ARGS", arguments);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(dialogIntent);
    }
}
