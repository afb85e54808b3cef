package com.bratavio.lib.system.telephony.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.bratavio.lib.logging.LogHelper;

/**
 * Places, dials and ends phone calls.
 */
public class CallHelper {

    /** An intent that calls the number (dials it, without calling, when dialOnly). */
    public static Intent buildCallIntent(String number, boolean dialOnly, int flags) {
        Intent intent = new Intent(dialOnly ? Intent.ACTION_DIAL : Intent.ACTION_CALL,
                Uri.fromParts("tel", number == null ? "" : number, null));
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Calls the number. False, and no call, when the number is blank or the device has no usable
     * phone network (no telephony, or no SIM ready).
     */
    public static boolean callNumber(Context context, String number) {
        if (number == null || number.trim().length() == 0) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
                || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        context.startActivity(buildCallIntent(number.trim(), false, Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Opens the emergency dialer, with the number filled in when given. */
    public static void dialEmergency(Context context, String number) {
        Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
        if (number != null && number.length() > 0) {
            intent.setData(Uri.fromParts("tel", number, null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Ends the ongoing call; true when the system ended it. */
    @SuppressWarnings("deprecation")
    public static boolean endCall(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            return telecom != null && telecom.endCall();
        } catch (SecurityException e) {
            LogHelper.logException("CALL_HELPER", 5, "CallHelper: endCall not permitted", e);
            return false;
        }
    }

    /** Sends a headset-hook press and release, which hangs up on phones that honour it. */
    public static void simulateHeadsetEvents(Context context) {
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON);
        down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(down, "android.permission.CALL_PRIVILEGED");
        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");
    }
}
