package com.bratavio.sdk.callblock.sms.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblock.contacts.IncomingCallBlockTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * After a call and an SMS from a blocked number are refused, the number's blocked items are
 * the two times, newest first; the SMS time gives back its text, the call time none (the details screen shows it as a call).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallBlockTest.EndingTelecomManager.class)
public class BlockedItemsOfNumberTest {

    private SpamSmsReceiver spamReceiver;
    private Application app;

    @After
    public void tearDown() {
        app.unregisterReceiver(spamReceiver);
        CallBlockerSdk.deinitialize();
    }

    @Test
    public void refusedCallAndSmsAreListedForTheNumber() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallBlockerSdk.initialize(app);
        CallBlockConfig config = new CallBlockConfig();
        config.contactCleanupEnabled = true;
        CallBlockerSdk.initializeWithConfig(config, null);
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.setPriority(2147483641);
        spamReceiver = new SpamSmsReceiver();
        app.registerReceiver(spamReceiver, smsFilter);
        CallBlockerSdk.addCallRecord("", "5551234", 1, 1);

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {SpamSmsBlockTest.deliverPdu("5551234", "buy now")});
        app.sendOrderedBroadcast(sms, null);
        shadowOf(Looper.getMainLooper()).idle();

        long[] times = null;
        for (int i = 0; i < 100 && (times == null || times.length < 2); i++) {
            Thread.sleep(50);
            times = CallBlockerSdk.getCallTimes(false, "5551234");
        }
        assertEquals(2, times.length);
        assertEquals("buy now", CallBlockerSdk.getMessageBody("5551234", times[0]));
        String callText = CallBlockerSdk.getMessageBody("5551234", times[1]);
        assertTrue(callText == null || callText.isEmpty());
    }
}
