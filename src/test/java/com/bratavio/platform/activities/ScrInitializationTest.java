package com.bratavio.platform.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Main;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.ui.activities.ScrLauncher;
import com.bratavio.platform.licensing.state.LicenseServiceRegistry;
import com.bratavio.platform.licensing.state.MainServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * First-run set-up at launch: the launcher that the manifest names, under the Main
 * application, sets up the app's components on the first load, clears the first-load flag and hands
 * on to ScrLauncher; on later loads (Main has set up already) it hands on at once and sets up nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrInitializationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The set-up task runs on the calling thread, so its effect is there when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void manifestLauncherUnderMainSetsUpComponentsAndRoutesToLauncher() {
        assertTrue(app instanceof Main);
        assertTrue(SecurePrefs.getBoolean2(app, "Mobsec", "PREF_IS_FIRST_LOAD", true));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ScrInitialization.class.getName(), launch.getComponent().getClassName());

        ScrInitialization screen = Robolectric.buildActivity(ScrInitialization.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ApplicationManager manager = ApplicationManager.getInstance();
        assertTrue(manager.getPolicyHandler() instanceof LicenseServiceRegistry);
        assertTrue(manager.getBuildInfo() instanceof LicenseStatusChecker);
        assertTrue(manager.getServiceManager() instanceof MainServiceManager);
        assertFalse(SecurePrefs.getBoolean2(app, "Mobsec", "PREF_IS_FIRST_LOAD", true));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void laterLoadRoutesToLauncherWithoutSetUp() {
        SecurePrefs.putBoolean2(app, "Mobsec", "PREF_IS_FIRST_LOAD", false);
        ApplicationManager.getInstance().setPolicyHandler(null);

        ScrInitialization screen = Robolectric.buildActivity(ScrInitialization.class).setup().get();

        assertNull(ApplicationManager.getInstance().getPolicyHandler());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
