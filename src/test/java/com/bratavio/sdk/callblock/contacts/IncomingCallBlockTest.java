package com.bratavio.sdk.callblock.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.sdk.blocker.model.BlockerSettings;
import com.bratavio.sdk.blocker.model.SpamRule;
import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.BlockedCallStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ringing call from a number on the black list or in a blocked series is ended, logged in callblock.db and
 * reported to the listener; a number on no list rings on, and so does an anti-theft alternate contact (the white
 * list) whose number is on the black list and in a blocked series.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallBlockTest.EndingTelecomManager.class)
public class IncomingCallBlockTest {

    /** Stands for a platform where TelecomManager.endCall succeeds; counts the calls ended. */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        static int endedCalls;

        @Override
        @Implementation
        public boolean endCall() {
            endedCalls++;
            return true;
        }
    }

    private final List<String> reported = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EndingTelecomManager.endedCalls = 0;
        CallBlockerSdk.initialize(app);
        CallBlockConfig config = new CallBlockConfig();
        config.contactCleanupEnabled = true;
        CallBlockerSdk.initializeWithConfig(config, new CallBlockListener() {
            public void onCountryChanged(int countryCode, String countryName) { }
            public void onCallBlocked(String phoneNumber, int blockType) { reported.add(phoneNumber + ":" + blockType); }
            public void onCallRejected(String phoneNumber) { }
            public void onInternationalCall(String number) { }
            public void onInternationalReason(String number, int callLogTimestamp) { }
        });
        CallBlockerSdk.addCallRecord("", "5551234", 1, 1);
    }

    @After
    public void tearDown() {
        CallBlockerSdk.deinitialize();
    }

    private void ring(String number) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callFromBlackListedNumberIsEndedAndLogged() {
        ring("5551234");

        assertEquals(1, EndingTelecomManager.endedCalls);
        assertEquals(1, reported.size());
        assertEquals("5551234:1", reported.get(0));
        ArrayList<BlockerSettings> history = BlockedCallStore.getAllHistory();
        assertEquals(1, history.size());
        assertEquals("5551234", history.get(0).getTitle());
    }

    @Test
    public void callFromOtherNumberRingsOn() {
        ring("5559876");

        assertEquals(0, EndingTelecomManager.endedCalls);
        assertTrue(reported.isEmpty());
        assertTrue(BlockedCallStore.getAllHistory().isEmpty());
    }

    @Test
    public void callFromBlockedSeriesIsEnded() {
        CallBlockerSdk.addSeries(new SpamRule("140", 1, 0, true));

        ring("1401234567");

        assertEquals(1, EndingTelecomManager.endedCalls);
        assertEquals("1401234567:4", reported.get(0));
    }

    @Test
    public void callFromSecondSeriesEndingInTheFirstIsEnded() {
        CallBlockerSdk.addSeries(new SpamRule("140", 1, 0, true));
        CallBlockerSdk.addSeries(new SpamRule("91140", 1, 0, true));

        ring("9114012345");

        assertEquals(1, EndingTelecomManager.endedCalls);
        assertEquals("9114012345:4", reported.get(0));
    }

    @Test
    public void alternateContactRingsThroughBlackListAndBlockedSeries() {
        CallBlockerSdk.addSeries(new SpamRule("555", 1, 0, true));
        ApplicationManager.getInstance().setContext(app);
        SettingsStore.ensureInitialized();
        new ContactNumberRegistry().addContact(new QhContact("Friend", "mobile",
                new IPhoneNumber[] {new QhPhoneNumber("5551234")}));

        ring("5551234");

        assertEquals(0, EndingTelecomManager.endedCalls);
        assertTrue(reported.isEmpty());

        ring("5559876");

        assertEquals(1, EndingTelecomManager.endedCalls);
        assertEquals("5559876:4", reported.get(0));
    }
}
