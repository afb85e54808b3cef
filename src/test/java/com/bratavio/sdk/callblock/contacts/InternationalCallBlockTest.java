package com.bratavio.sdk.callblock.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.CountryLookup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With international blocking on, the home country is taken from the SIM (libphonenumber
 * reads the calling code of the caller); a call from another country is ended as international
 * (reason 2), one from the home country rings on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallBlockTest.EndingTelecomManager.class)
public class InternationalCallBlockTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("in");
        shadowOf(tm).setNetworkCountryIso("in");
        TelephonyInfo.resetTelephony();
        IncomingCallBlockTest.EndingTelecomManager.endedCalls = 0;
        CallBlockerSdk.initialize(app);
        CallBlockConfig config = new CallBlockConfig();
        config.contactCleanupEnabled = true;
        config.internationalCheckEnabled = true;
        CallBlockerSdk.initializeWithConfig(config, null);
    }

    @After
    public void tearDown() {
        CallBlockerSdk.deinitialize();
    }

    private void ring(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callFromAnotherCountryIsEndedAndHomeCountryCallRingsOn() {
        assertEquals(91, CountryLookup.getFloatingCountryCode());

        ring("+919812345678");
        assertEquals(0, IncomingCallBlockTest.EndingTelecomManager.endedCalls);

        ring("+447700900123");
        assertEquals(1, IncomingCallBlockTest.EndingTelecomManager.endedCalls);
    }
}
