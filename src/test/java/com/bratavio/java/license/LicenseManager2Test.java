package com.bratavio.java.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bratavio.platform.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The licence store's stored copy: nothing verifies before it is written, what a setter stores is
 * verified and read back, and a stored copy edited to claim a licence is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManager2Test {

    @Test
    public void storedCopyIsVerifiedAndAnEditedCopyIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(context);
        LicenseManager2 manager = LicenseManager2.getInstance();
        assertFalse(manager.verifyLicense());

        manager.setDeviceId("device-1");
        manager.deviceId = "changed in memory";
        assertTrue(manager.verifyLicense());
        assertEquals("device-1", manager.getDeviceId());
        assertFalse(manager.isLicensed());

        SharedPreferences prefs = context.getSharedPreferences("LicenseManager2", Context.MODE_PRIVATE);
        String edited = prefs.getString("data", "").replace("\"licensed\":false", "\"licensed\":true");
        assertTrue(edited.contains("\"licensed\":true"));
        prefs.edit().putString("data", edited).commit();
        assertFalse(manager.verifyLicense());
        assertFalse(manager.isLicensed());
    }
}
