/*
 * Waits for a connectivity broadcast that arrives while the network is available. It then
 * unregisters itself through the engine that created it and starts a new thread running a
 * CallbackHolder built from this receiver. UrlCatEngine registers it when registration fails
 * because the network is unavailable.
 */
package com.bratavio.urlcategory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.network.CommunicationManager;

/**
 * Listens for connectivity changes; once the network is available it stops
 * listening and runs a {@link HierarchyFetchTask} on a new thread.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final UrlCatEngine engine;

    NetworkChangeReceiver(UrlCatEngine urlCatEngine) {
        engine = urlCatEngine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (CommunicationManager.isNetworkAvailable()) {

                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "NetworkChangeReceiver:Internet available now,call init() again.");

                // Broadcasts that arrive while still offline are ignored, and the receiver stays
                // registered for the next change.
                if (engine.networkReceiver != null)
                    engine.stopListeningNetworkChange();

                new Thread(new CallbackHolder(this)).start();
            }
        }
    }
}
