package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.reminder.LicenseReminder;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Script steps of the licence after registration: the system's side (the phone's IMEI
 * and SIM, the network handing back an SMS sent to the phone's own number, the calendar moved on
 * against the licence store) and prints of the app's licence state.
 */
public final class LicenceSteps {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private LicenceSteps() {
    }

    /**
     * A phone with IMEI "IMEI" (default 356938035643809), a SIM ready on its home network and the
     * phone's SMS service (default subscription 0).
     */
    public static Object phone(Activity current, String arg) throws Exception {
        String imei = arg == null || arg.isEmpty() ? "356938035643809" : arg;
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(imei);
        shadowOf(tm).setImei(imei);
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        Object smsService = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] {isms},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new android.os.Binder()
                        : method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        ShadowServiceManager.addBinderService("isms", isms.asSubclass(IInterface.class), (IInterface) smsService);
        return "imei " + imei + "; " + AntitheftSteps.sim(current, "");
    }

    /** The radio reports the parts of the last multipart SMS the app sent as sent. */
    public static Object radio(Activity current, String arg) throws Exception {
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        if (sent == null) {
            return "radio: the app sent no SMS";
        }
        for (PendingIntent report : sent.getSentIntents()) {
            report.send(current, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return "radio: " + sent.getSentIntents().size() + " part(s) to " + sent.getDestinationAddress() + " sent";
    }

    /**
     * The network delivers the last SMS the app sent to the phone's own number back to the phone
     * (SMS_RECEIVED from that number, through PrivacySteps.sms).
     */
    public static Object reply(Activity current, String arg) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        String to;
        String text;
        if (sms.getLastSentTextMessageParams() != null) {
            to = sms.getLastSentTextMessageParams().getDestinationAddress();
            text = sms.getLastSentTextMessageParams().getText();
        } else if (sms.getLastSentMultipartTextMessageParams() != null) {
            to = sms.getLastSentMultipartTextMessageParams().getDestinationAddress();
            text = String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
        } else {
            return "reply: the app sent no SMS";
        }
        return "sent to " + to + ": " + text + "; " + PrivacySteps.sms(current, to.replace("+", "") + "=" + text);
    }

    /**
     * The calendar moved on: the licence store as an accepted activation leaves it when its expiry
     * is DAYS days away (negative: DAYS days past), written like Licence.activate; the app's
     * components come up again from it and the launcher is returned.
     */
    public static Object expires(Activity current, String days) throws Exception {
        Context context = current.getApplicationContext();
        String register = StorageFile.combineDirPath(StorageUtils.getInternalRootPath(context), "register");
        long expiry = System.currentTimeMillis() + Long.parseLong(days) * DAY;
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Start Script";
        info.strEmailID = "user@example.test";
        info.strCountryCode = "91";
        info.strMobileNumber = "9876543210";
        info.strProductKey = "SEED-START-SCRIPT";
        boolean written = LicenceSeed.writeActivated(register, info, "IN0000000001",
                new SimpleDateFormat("ddMMyy").format(new Date(expiry)));
        LicenseManager.getInstance().setAgreementAccepted(true);
        System.out.println("licence store seeded (expiry " + new Date(expiry) + "): " + written);
        System.out.println(Links.install(current, ""));
        AppBootstrap.initializeComponents();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
    }

    /**
     * The time of the app's alarms for receiver RECEIVER (simple class name) has come: the alarm
     * manager fires them.
     */
    public static Object alarm(Activity current, String receiver) throws Exception {
        StringBuilder out = new StringBuilder("alarms fired:");
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) current.getSystemService(
                Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (target != null && target.getComponent() != null
                    && target.getComponent().getClassName().endsWith("." + receiver)) {
                alarm.operation.send();
                out.append(' ').append(receiver).append(" (due ").append(new Date(alarm.getTriggerAtMs())).append(')');
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return out.toString();
    }

    /**
     * The user's finger presses and releases view #idName (a touch, not the driver's performClick):
     * a disabled view takes no click, as on a phone.
     */
    public static Object press(Activity current, String idName) {
        android.view.View view = current.findViewById(current.getResources().getIdentifier(idName.replace("#", ""),
                "id", current.getPackageName()));
        boolean enabled = view.isEnabled();
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
        return "pressed " + idName + " (enabled " + enabled + ")";
    }

    /** The licence state as ApplicationManager.getBuildInfo() gives it. */
    public static Object state(Activity current, String arg) {
        EventSource info = ApplicationManager.getInstance().getBuildInfo();
        if (info == null) {
            return "licence: no build info";
        }
        return "licence: activated " + info.isActivatedOnServer() + ", expired " + info.isExpired()
                + ", expiry " + new Date(info.getExpiryTime()) + ", warning due " + info.isWarningDue()
                + ", premium purchased " + info.hasPremiumLapsed() + ", premium over " + info.isPremiumOrTrialOver()
                + ", pirated " + info.isEnabled() + ", user " + info.getUserName() + ", mobile "
                + info.getMobileNumber() + ", mobile verification " + SecurePrefs.getInt2(
                        current, "Mobsec", "PREF_MOB_VER_STATUS", -1)
                + ", days to expiry " + LicenseReminder.getInstance().daysUntilExpiry()
                + ", activated/expired bits " + StateUpdater.isFlagSet(1L) + "/" + StateUpdater.isFlagSet(4L) + ", renew cards " + DashboardCardManager.getInstance().containsCard(2)
                + "/" + DashboardCardManager.getInstance().containsCard(3) + ", premium card "
                + DashboardCardManager.getInstance().containsCard(72);
    }
}
