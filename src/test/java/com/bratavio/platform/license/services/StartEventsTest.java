package com.bratavio.platform.license.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.receivers.InSmsMonitor;
import com.bratavio.platform.renewal.LicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Mobile number verification (StartEvents, as UserDetailsFragment starts it): the OTP goes by SMS
 * to the user's own number; that SMS coming back from the number verifies it (status 3).
 */
@RunWith(RobolectricTestRunner.class)
public class StartEventsTest {

    @Test
    public void otpTextedToTheOwnNumberVerifiesItWhenItComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setImei("356938035643809");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("310260000000001");
        TelephonyInfo.getVitalInfo2(app);
        // the phone's SMS service (its default subscription is 0)
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        Object smsService = java.lang.reflect.Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] {isms},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new android.os.Binder()
                        : method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        ShadowServiceManager.addBinderService("isms", isms.asSubclass(IInterface.class), (IInterface) smsService);

        Intent intent = LicenseHelper.createStartIntent(app, false, "91", "9876500000");
        Robolectric.buildService(StartEvents.class, intent).create().startCommand(0, 1);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (long end = System.currentTimeMillis() + 10000; sms.getLastSentMultipartTextMessageParams() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("+919876500000", sent.getDestinationAddress());
        String otp = String.join("", sent.getParts());
        // the radio reports it sent
        for (android.app.PendingIntent report : sent.getSentIntents()) {
            report.send(app, android.app.Activity.RESULT_OK, null);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[] {deliverPdu("919876500000", otp)});
        received.putExtra("format", "3gpp");
        new InSmsMonitor().onReceive(app, received);
        for (long end = System.currentTimeMillis() + 10000; SecurePrefs.getInt2(app, "Mobsec",
                "PREF_MOB_VER_STATUS", -1) != 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(3, (int) SecurePrefs.getInt2(app, "Mobsec", "PREF_MOB_VER_STATUS", -1));
    }

    /** A GSM SMS-DELIVER PDU from a national number, 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            out.write(((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F) << 4) | (from.charAt(i) - '0'));
        }
        out.write(new byte[] {0, 0, 0x62, 0x21, (byte) 0x91, 0x50, 0, 0, 0}, 0, 9);
        out.write(text.length());
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            bits |= (text.charAt(i) & 0x7F) << count;
            for (count += 7; count >= 8; count -= 8, bits >>>= 8) {
                out.write(bits & 0xFF);
            }
        }
        if (count > 0) {
            out.write(bits & 0xFF);
        }
        return out.toByteArray();
    }
}
