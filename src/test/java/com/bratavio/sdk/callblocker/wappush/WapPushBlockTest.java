package com.bratavio.sdk.callblocker.wappush;

import static org.junit.Assert.assertEquals;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * With "block WAP push" on, CallBlockerSdk registers WapPushReceiver; a service-indication
 * push is aborted before lower-priority receivers and listed as a blocked message of its sender.
 * With the setting off the push goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class WapPushBlockTest {

    private Application app;
    private int laterDeliveries;

    private void start(boolean blockWapPush) throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallBlockerSdk.initialize(app);
        CallBlockConfig config = new CallBlockConfig();
        config.seriesBlockEnabled = blockWapPush;
        CallBlockerSdk.initializeWithConfig(config, null);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED");
        filter.addDataType("application/vnd.wap.sic");
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                laterDeliveries++;
            }
        }, filter);
    }

    @After
    public void tearDown() {
        CallBlockerSdk.deinitialize();
    }

    private void push(String from) {
        byte[] si = {0x02, 0x05, 0x6A, 0x00, 0x45, (byte) 0xC6, 0x0C, 0x03,
                'e', 'x', '.', 'c', 'o', 'm', 0x00, 0x01, 0x01};
        Intent intent = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        intent.setType("application/vnd.wap.sic");
        intent.putExtra("origaddr", from);
        intent.putExtra("data", si);
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushIsBlockedAndListedWhenSettingIsOn() throws Exception {
        start(true);

        push("5554444");

        assertEquals(0, laterDeliveries);
        ArrayList<BlockerSettings> rows = null;
        for (int i = 0; i < 100 && (rows == null || rows.isEmpty()); i++) {
            Thread.sleep(50);
            rows = BlockedCallStore.getAllHistory();
        }
        assertEquals("5554444", rows.get(0).getTitle());
    }

    @Test
    public void pushPassesWhenSettingIsOff() throws Exception {
        start(false);

        push("5554444");

        assertEquals(1, laterDeliveries);
        assertTrue(BlockedCallStore.getAllHistory().isEmpty());
    }
}
