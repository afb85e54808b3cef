/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging), which no
 * registry serves. A pushed message reaches it as an intent with action com.google.android.c2dm.intent.RECEIVE
 * whose extras are the message (on this machine a test or a local sender starts the service with one).
 * onMessageReceived then runs on a worker thread, as with the real SDK.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            final RemoteMessage message = new RemoteMessage(intent.getExtras());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(message);
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "FirebaseMessagingService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
