/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase), which no registry serves. There is no
 * Firebase server here: the token is made on this device (a random id) the first time it is asked for,
 * kept in the private preferences "com.google.android.gms.appid" and returned until deleted. The
 * application context is handed over by FirebaseInstanceIdService; before that getToken() returns null,
 * as the real one does while no token is available.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private Context context;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    static void attach(Context context) {
        getInstance().context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
