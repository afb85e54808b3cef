package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.securedelete.remotewipe.RemoteDataWipeService;
import com.bratavio.platform.securedelete.ui.activities.ScrSecureDelete;
import com.bratavio.sdk.securedelete.SecureDeleter;

/**
 * Secure delete seen from the other features: the remote wipe request, the state of the deleter
 * and its screen.
 */
public class SecureDeleteHelper {

    private SecureDeleteHelper() {
    }

    /** Requests a remote wipe (refused by the service while another delete runs). */
    public static void deleteSecurely(int sourceCode, String channelName, String sourceAddress) {
        RemoteDataWipeService.getInstance().requestWipe(sourceCode, channelName, sourceAddress);
    }

    /** The current state of the secure deleter (1 = idle). */
    public static int getSecureDeleteState() {
        // Callers read 0 as nothing running and 2 as the secure delete running; the SDK's own states
        // are 1 idle, 2 running, 3 stopped, 4 complete.
        int currentState = SecureDeleter.getInstance(ApplicationManager.getAppContext()).getResult().currentState;
        return currentState == 2 ? 2 : 0;
    }

    /** Opens the secure delete screen. */
    public static void openSecureDeleteScreen() {
        Context context = ApplicationManager.getAppContext();
        Intent intent = new Intent(context, ScrSecureDelete.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
