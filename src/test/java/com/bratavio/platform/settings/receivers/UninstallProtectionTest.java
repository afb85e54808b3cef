package com.bratavio.platform.settings.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.backend.GeneralSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Granting the app's device-admin rights turns uninstall
 * protection on, revoking them turns it off, and a request to revoke them is answered with the
 * app's warning.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {

    @Test
    public void protectionFollowsTheDeviceAdminRights() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        MainDeviceAdminReceiver receiver = new MainDeviceAdminReceiver();
        GeneralSettings.setUninstallProtectionEnabled(false);

        receiver.onEnabled(app, new Intent());
        assertTrue(GeneralSettings.isUninstallProtectionEnabled());

        CharSequence warning = receiver.onDisableRequested(app, new Intent());
        assertEquals(app.getString(StringIds.msg_device_admin_confirmation), String.valueOf(warning));

        receiver.onDisabled(app, new Intent());
        assertFalse(GeneralSettings.isUninstallProtectionEnabled());
    }
}
