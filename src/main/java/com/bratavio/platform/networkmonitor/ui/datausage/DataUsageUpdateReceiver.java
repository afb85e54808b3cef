/*
 * Refreshes an AppWiseUsageFragment when a broadcast arrives. Each broadcast is logged and, if the
 * fragment still has an activity, a RefreshRunnable2 built with this receiver is posted to the UI
 * thread.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

class DataUsageUpdateReceiver extends BroadcastReceiver {

        final AppWiseUsageFragment owner;
        DataUsageUpdateReceiver(AppWiseUsageFragment fragment){
            owner = fragment;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.log("NETWORK_MONITOR",1, "DbUpdateReceiver");

            // getActivity returns null once the fragment is detached, and then the broadcast is
            // ignored.
            if (owner.getActivity() != null) {

                owner.getActivity().runOnUiThread(new RefreshRunnable2(this));
            }
        }
    }
