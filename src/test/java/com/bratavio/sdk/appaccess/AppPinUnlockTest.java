package com.bratavio.sdk.appaccess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.settings.backend.SettingsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App lock through the app's own handler: the app PIN saved by the password screen unlocks a locked
 * app on the lock screen's keypad (PIN length from the app's settings).
 */
@RunWith(RobolectricTestRunner.class)
public class AppPinUnlockTest {
    private static final String LOCKED = "com.example.locked";

    @After
    public void tearDown() {
        Application app = RuntimeEnvironment.getApplication();
        AppAccessManager.unregisterIntruderReceiver(app);
        AppAccessManager.uninitialize(app);
        AppAccessManager.pendingTask = null;
        AppAccessManager.foregroundPackage = null;
    }

    @Test
    public void appPinFromPasswordScreenUnlocksLockedApp() {
        Application app = RuntimeEnvironment.getApplication();
        // What ChangePasswordFragment stores when the user saves a new PIN.
        SettingsUtils.clearOtpIfMatches("1234");
        AppAccessController.getInstance().registerListener();
        AppAccessManager.lockApp(app, LOCKED);

        AppAccessManager.onAppForeground(app, LOCKED);
        shadowOf(Looper.getMainLooper()).idle();
        LockScreenView lock = AppAccessManager.pendingTask;
        for (char c : "1234".toCharArray()) {
            View key = lock.lockView.findViewWithTag(Integer.valueOf(c - '0'));
            key.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LOCKED, AppAccessManager.foregroundPackage);
    }
}
