package com.bratavio.platform.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratavio.platform.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up path switches the dummy receiver on and sends it
 * ACTION_DUMMY; the receiver switches itself off again on the first broadcast it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class DummyBroadcastReceiverTest {

    @Test
    public void receiverIsOnUntilItsFirstBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, DummyBroadcastReceiver.class);

        DummyBroadcastReceiver.enableReceiver();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));

        new DummyBroadcastReceiver().onReceive(app, new Intent("com.bratavio.platform.ACTION_DUMMY"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }
}
