package com.bratavio.sdk.callblock.sms.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bratavio.sdk.blocker.model.BlockerSettings;
import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.BlockedCallStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * An SMS_RECEIVED ordered broadcast (real GSM PDUs) from a number blocked for SMS, or whose
 * text holds a blocked keyword, is aborted before lower-priority receivers (the messaging app)
 * get it and is stored in BlockedSms; any other SMS goes on. The receiver is registered as
 * CallBlockerSdk registers it (that happens below KitKat only).
 */
@RunWith(RobolectricTestRunner.class)
public class SpamSmsBlockTest {

    private Application app;
    private SpamSmsReceiver spamReceiver;
    private int inboxDeliveries;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CallBlockerSdk.initialize(app);
        CallBlockConfig config = new CallBlockConfig();
        config.contactCleanupEnabled = true;
        CallBlockerSdk.initializeWithConfig(config, null);
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.setPriority(2147483641);
        spamReceiver = new SpamSmsReceiver();
        app.registerReceiver(spamReceiver, smsFilter);
        IntentFilter inboxFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        inboxFilter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inboxDeliveries++;
            }
        }, inboxFilter);
    }

    @After
    public void tearDown() {
        app.unregisterReceiver(spamReceiver);
        CallBlockerSdk.deinitialize();
    }

    @Test
    public void smsFromNumberBlockedForSmsIsAbortedAndListed() throws Exception {
        CallBlockerSdk.addCallRecord("", "5551234", 0, 1);

        receive("5551234", "hello there");

        assertEquals(0, inboxDeliveries);
        ArrayList<BlockerSettings> blocked = waitForBlocked();
        assertEquals("5551234", blocked.get(0).getTitle());
    }

    @Test
    public void smsWithBlockedKeywordIsAborted() throws Exception {
        CallBlockerSdk.addKeyword("lottery");

        receive("5550001", "you won the lottery today");

        assertEquals(0, inboxDeliveries);
        assertEquals("5550001", waitForBlocked().get(0).getTitle());
    }

    @Test
    public void smsFromOtherNumberPasses() {
        CallBlockerSdk.addCallRecord("", "5551234", 0, 1);

        receive("5559876", "hello there");

        assertEquals(1, inboxDeliveries);
        assertTrue(BlockedCallStore.getAllHistory().isEmpty());
    }

    @Test
    public void numberBlockedForCallsOnlyStillGetsSms() {
        CallBlockerSdk.addCallRecord("", "5551234", 1, 0);

        receive("5551234", "hello there");

        assertEquals(1, inboxDeliveries);
        assertTrue(BlockedCallStore.getAllHistory().isEmpty());
    }

    @Test
    public void changingAnEntryToSmsBlockingBlocksSms() throws Exception {
        CallBlockerSdk.addCallRecord("", "5551234", 1, 0);
        CallBlockerSdk.addCallRecord("", "5551234", 0, 1);

        receive("5551234", "hello there");

        assertEquals(0, inboxDeliveries);
        assertFalse(waitForBlocked().isEmpty());
    }

    private void receive(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The blocked row is written on a worker thread; wait for it. */
    private ArrayList<BlockerSettings> waitForBlocked() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ArrayList<BlockerSettings> rows = BlockedCallStore.getAllHistory();
            if (rows != null && !rows.isEmpty()) {
                return rows;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no blocked SMS stored");
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, national number, 7-bit default alphabet text. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int low = from.charAt(i) - '0';
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | low);
        }
        out.write(0x00);
        out.write(0x00);
        byte[] timestamp = {0x62, 0x21, (byte) 0x91, 0x50, 0x00, 0x00, 0x00};
        out.write(timestamp, 0, timestamp.length);
        out.write(text.length());
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i < text.length(); i++) {
            bits |= (text.charAt(i) & 0x7F) << bitCount;
            bitCount += 7;
            while (bitCount >= 8) {
                out.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            out.write(bits & 0xFF);
        }
        return out.toByteArray();
    }
}
