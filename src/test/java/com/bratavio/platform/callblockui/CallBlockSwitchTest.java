package com.bratavio.platform.callblockui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.bratavio.java.StateUpdater;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.blocklist.ContactListFragment;
import com.bratavio.platform.phone.CallNSmsLogListItem;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.licensing.state.LicenseServiceRegistry;
import com.bratavio.platform.licensing.state.MainServiceManager;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Block numbers on/off: the call-block module already runs with blocking off (as after boot), the
 * user turns the switch on in the block-number settings screen, and a call from a number on the
 * block list is then ended by the running blocker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallBlockSwitchTest.EndingTelecomManager.class)
public class CallBlockSwitchTest {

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

    private static final long ACTIVATED_AGREED = 1L | 16384L;

    private Application app;

    @After
    public void tearDown() {
        CallBlockerSdk.deinitialize();
        StateUpdater.clearFlags(ACTIVATED_AGREED);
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
    public void turningBlockingOnBlocksListedNumberInRunningBlocker() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager manager = ApplicationManager.getInstance();
        manager.setContext(app);
        // The pieces AppBootstrap sets up, without its background start.
        manager.setPolicyHandler(new LicenseServiceRegistry());
        manager.setBuildInfo(new LicenseStatusChecker());
        manager.setServiceManager(new MainServiceManager(manager.getPolicyHandler()));
        StateUpdater.setFlags(ACTIVATED_AGREED);
        shadowOf(app).grantPermissions(CallBlockUtil.getCallBlockPermissions());
        EndingTelecomManager.endedCalls = 0;
        // The module starts with the stored settings, blocking off (CallBlockService.onStart).
        manager.enableFeature(5);
        CallBlockerSdk.addCallRecord("", "5551234", 1, 1);
        ring("5551234");
        assertEquals(0, EndingTelecomManager.endedCalls);
        assertTrue(manager.isFeatureRunning(5));

        ScrCbSettings screen = Robolectric.buildActivity(ScrCbSettings.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(ViewIds.lstSettings);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ring("5551234");

        assertEquals(1, EndingTelecomManager.endedCalls);
    }

    /** Block from contacts: ticking a second contact that shares a name keeps the first one picked. */
    @Test
    public void pickingTwoContactsWithTheSameNameKeepsBoth() throws Exception {
        CallBlockerSdk.initialize(RuntimeEnvironment.getApplication());  // for tearDown
        ContactListFragment screen = new ContactListFragment();
        Field selected = ContactListFragment.class.getDeclaredField("selectedItems");
        selected.setAccessible(true);
        ArrayList<CallNSmsLogListItem> picked = new ArrayList<CallNSmsLogListItem>();
        selected.set(screen, picked);
        Method indexOfItem = ContactListFragment.class.getDeclaredMethod("indexOfItem", CallNSmsLogListItem.class);
        indexOfItem.setAccessible(true);
        // As ContactLoadTask publishes contacts: display name, no contact name, contact id.
        picked.add(new CallNSmsLogListItem("Ann", "", false, true, "11"));

        assertEquals(-1, indexOfItem.invoke(screen, new CallNSmsLogListItem("Ann", "", false, true, "12")));
        assertEquals(0, indexOfItem.invoke(screen, picked.get(0)));
    }
}
