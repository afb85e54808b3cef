package com.bratavio.platform.license.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.reminder.LicenseReminder;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Licence background work: a registration the server does not accept leaves the app unregistered
 * (state bits 1 off, 128 on) with the refusal recorded; accepting the agreement sets bit 16384;
 * the licence reminder then posts the "not activated" notification (14002).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseRegistrationTest {

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
    }

    @Test
    public void refusedRegistrationLeavesTheAppUnregistered() {
        LicenseManager manager = LicenseManager.getInstance();
        RegisterInfo info = manager.createRegisterInfo(101);

        assertFalse(manager.register(info));

        assertFalse(StateUpdater.isFlagSet(1L));
        assertTrue(StateUpdater.isFlagSet(128L));
        assertFalse(manager.isLicenseActive());
        assertNotNull(manager.getRegistrationError());
        assertTrue(manager.getStatusCode() != 1);
    }

    @Test
    public void offlineRegistrationFailsAndAgreementSetsItsBit() {
        LicenseManager manager = LicenseManager.getInstance();

        assertFalse(manager.registerOffline());
        assertEquals(0, manager.getStatusCode());

        manager.setAgreementAccepted(true);
        assertTrue(StateUpdater.isFlagSet(16384L));
        assertFalse(StateUpdater.isFlagSet(1L));
    }

    @Test
    public void unregisteredAppGetsTheNotActivatedReminder() {
        LicenseManager.getInstance().refreshState();

        LicenseReminder.getInstance().checkLicense(true);

        NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(notificationManager).getNotification(14002));
    }
}
