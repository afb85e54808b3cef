package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.rdm.push.database.PushDatabase;
import com.bratavio.sdk.cloudmessage.AndroidFirebaseMessageService;
import com.bratavio.standin.server.LocalHttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Script steps of anti-theft and remote device management: only the system's side (the
 * SIM and network, the GPS fix, the web console stand-in and its push) and prints of the app's
 * state. Incoming SMS commands come through PrivacySteps.sms (SMS_RECEIVED, ordered, real PDUs).
 */
public class AntitheftSteps {

    private static LocalHttpServer console;

    /**
     * The app's log on stdout (PrivacySteps.log with the words), with its info and warning lines,
     * which the app's start-up turns off.
     */
    public static Object log(Activity current, String words) throws Exception {
        for (String level : new String[] {"infoEnabled", "warnEnabled", "debugEnabled", "errorEnabled"}) {
            java.lang.reflect.Field field = com.bratavio.lib.logging.LogWriter.class.getDeclaredField(level);
            field.setAccessible(true);
            field.setBoolean(null, true);
        }
        return PrivacySteps.log(current, words);
    }

    /** A SIM "SERIAL" (default 8901260000000000001) in the phone, ready, on its home network; slot 2 empty. */
    public static Object sim(Activity current, String arg) {
        String serial = arg == null || arg.isEmpty() ? "8901260000000000001" : arg;
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        org.robolectric.shadows.ShadowTelephonyManager shadow = shadowOf(tm);
        shadow.setSimState(TelephonyManager.SIM_STATE_READY);
        // a one-SIM phone: the second slot is empty; the phone sends and receives SMS
        shadow.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        shadow.setIsSmsCapable(true);
        shadow.setDeviceSmsCapable(true);
        // the SIM is the active subscription 1 in slot 0 (SMS go out through it)
        shadow.setTelephonyManagerForSubscriptionId(1, tm);
        shadowOf((android.telephony.SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
                        .newBuilder().setId(1).setSimSlotIndex(0).setIccId(serial).buildSubscriptionInfo());
        shadow.setSimSerialNumber(serial);
        shadow.setSimOperator("310260");
        shadow.setSimOperatorName("Home");
        shadow.setNetworkOperator("310260");
        shadow.setNetworkOperatorName("Home");
        shadow.setSimCountryIso("us");
        shadow.setNetworkCountryIso("us");
        shadow.setSubscriberId("310260" + serial.substring(serial.length() - 9));
        shadow.setIsNetworkRoaming(false);
        shadow.setCallState(TelephonyManager.CALL_STATE_IDLE);
        return "sim " + serial + " ready, home network";
    }

    /** The GPS fix "LAT,LON": the providers are on and report it. */
    public static Object location(Activity current, String arg) {
        String[] parts = arg.split(",");
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(parts[0]));
        fix.setLongitude(Double.parseDouble(parts[1]));
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return "gps fix " + fix.getLatitude() + "," + fix.getLongitude();
    }

    /**
     * The user turns on Do-Not-Disturb access for the app in the system's settings screen that the
     * app opened, and comes back: the system hands that screen's result (cancelled) to the app.
     */
    public static Object dnd(Activity current, String arg) {
        android.app.NotificationManager nm =
                (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        shadowOf(current).receiveResult(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
                Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        return "do-not-disturb access on, back from the settings screen";
    }

    /** The SMS replies the app has sent so far (text and multipart), last one last. */
    public static Object sent(Activity current, String arg) {
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        StringBuilder out = new StringBuilder("sent sms:");
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        if (text != null) {
            out.append(" [to ").append(text.getDestinationAddress()).append(": ").append(text.getText()).append("]");
        }
        ShadowSmsManager.TextMultipartParams multi = sms.getLastSentMultipartTextMessageParams();
        if (multi != null) {
            out.append(" [to ").append(multi.getDestinationAddress()).append(": ")
                    .append(String.join("", multi.getParts())).append("]");
        }
        return out.toString();
    }

    /** Anti-theft's state as the app keeps it: on/configured, alternate contacts, blocked, overlays. */
    public static Object state(Activity current, String arg) {
        AntitheftController controller = new AntitheftController();
        return "anti-theft " + (controller.isServiceEnabled() ? "on" : "off")
                + ", configured " + AntitheftController.isAntitheftConfigured()
                + ", alternate contacts " + new ContactNumberRegistry().getContacts().size()
                + ", phone blocked " + AntitheftSettings.getInstance().isPhoneBlocked()
                + ", block reason " + SecurePrefs.getString(app(), "Mobsec", "PREF_BLOCK_REASON", null)
                + "; " + PrivacySteps.overlays(current, "");
    }

    /**
     * The web console stand-in on this machine queues the command COMMAND (e.g. "lock") for this
     * phone and sends the push that tells it so: the FCM payload holds the request token under
     * "Token" (java/deviceapi/PushMessage's key).
     */
    public static Object console(Activity current, String command) throws Exception {
        if (console == null) {
            console = new LocalHttpServer();
            console.start();
        }
        String token = "console-" + command + "-" + System.currentTimeMillis();
        console.serve("/rsvc/deviceapi/getRequest/v1.0", "application/json",
                "{\"requestToken\":\"" + token + "\",\"command\":\"" + command + "\"}");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("payload", "{\"Token\":\"" + token + "\"}");
        Robolectric.buildService(AndroidFirebaseMessageService.class, push).create().startCommand(0, 1);
        PrivacySteps.wait(current, "1500");
        return "console " + console.getBaseUrl() + " queued " + command + ", pushed token " + token
                + "; asked for " + console.getRequestedPaths()
                + "; push db " + describe(PushDatabase.getInstance().findEntryByToken(token));
    }

    private static String describe(com.bratavio.java.deviceapi.PushEntry entry) {
        return entry == null ? "no entry" : entry.getStatus() + " code " + entry.getErrorCode();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
