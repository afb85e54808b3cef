/*
 * Static entry points that forward to the database helpers and to BroadcastSender and keep no
 * state of their own; initialize sets up both helper singletons with the context.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

public class BroadcastMessages {

    public static void initialize(Context context) {
        // Initialize both broadcast message database helpers with context
        BroadcastMessageDbHelper2.getInstance().createDatabase(context);
        BroadcastMessageDbHelper.getInstance().initSequence(context);
    }

    /**
     * Each method below passes its arguments straight through to one BroadcastSender call, which
     * does the work.
     */
    public static void showMessage(Context context, BroadcastMessageInfo broadcastMessageInfo,
            String productId) {
        BroadcastSender.scheduleNewDownload(context, broadcastMessageInfo, productId);
    }

    public static void dismissMessage(Context context, String productId) {
        BroadcastSender.handleBroadcast(context, productId);
    }

    public static void reset(Context context) {
        BroadcastSender.initialize(context);
    }

    public static void registerCallback(Context context, DatabaseWrapper database) {
        BroadcastSender.onAppUpgrade(context, database);
    }
}
