package com.bratavio.sdk.callblock.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With "offer to block" on, a short unanswered call from an unknown number that is on no
 * list leads to onCallRejected(number) (the app then shows the block dialog); a number already
 * blocked is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallBlockTest.EndingTelecomManager.class)
public class MissedCallOfferTest {

    /** The phone's call log (content://call_log/calls) holding the missed call just rung. */
    public static class CallLogProvider extends ContentProvider {
        static String lastNumber;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "number", "type", "duration"});
            if (lastNumber != null) {
                cursor.addRow(new Object[] {1, lastNumber, "3", "0"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<String> offered = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        CallBlockerSdk.initialize(app);
        CallBlockConfig config = new CallBlockConfig();
        config.contactCleanupEnabled = true;
        config.rejectCallsEnabled = true;
        CallBlockerSdk.initializeWithConfig(config, new CallBlockListener() {
            public void onCountryChanged(int countryCode, String countryName) { }
            public void onCallBlocked(String phoneNumber, int blockType) { }
            public void onCallRejected(String phoneNumber) { offered.add(phoneNumber); }
            public void onInternationalCall(String number) { }
            public void onInternationalReason(String number, int callLogTimestamp) { }
        });
    }

    @After
    public void tearDown() {
        CallLogProvider.lastNumber = null;
        CallBlockerSdk.deinitialize();
    }

    private void missedCall(String number) {
        CallLogProvider.lastNumber = number;
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missedCallFromUnknownNumberIsOfferedForBlocking() throws Exception {
        missedCall("5553333");

        for (int i = 0; i < 60 && offered.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, offered.size());
        assertEquals("5553333", offered.get(0));
    }

    @Test
    public void numberOnBlockListIsNotOfferedAgain() throws Exception {
        CallBlockerSdk.addCallRecord("", "5553333", 0, 1);

        missedCall("5553333");

        Thread.sleep(1800);
        assertTrue(offered.isEmpty());
    }
}
