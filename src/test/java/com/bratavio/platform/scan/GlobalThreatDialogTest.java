package com.bratavio.platform.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.receivers.GlobalThreatDialogReceiver;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.scan.ui.engineupdate.GlobalThreatDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * S11 threat notification: its tap (ACTION_ANTI_VIRUS_GLOBAL_DIALOG with VIRUS_TYPE) opens the
 * global threat list for malware or adware in the antivirus screen; an unknown kind opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalThreatDialogTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
    }

    private static Intent notificationTap(int virusType) {
        Bundle args = new Bundle();
        args.putInt("VIRUS_TYPE", virusType);
        return new Intent("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG").putExtra("EXTRA_FRAGMENT_ARGS", args);
    }

    @Test
    public void adwareNotificationTapOpensGlobalThreatList() {
        new GlobalThreatDialogReceiver().onReceive(app, notificationTap(2));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanUi.class.getName(), started.getComponent().getClassName());
        assertEquals(GlobalThreatDialogFragment.class.getName(), started.getStringExtra("EXTRA_FRAGMENT_NAME"));
        assertEquals(2, started.getBundleExtra("EXTRA_FRAGMENT_ARGS").getInt("VIRUS_TYPE"));
    }

    @Test
    public void unknownThreatKindOpensNothing() {
        new GlobalThreatDialogReceiver().onReceive(app, notificationTap(7));

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
