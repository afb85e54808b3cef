package com.bratavio.platform.license.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * First-run licence set-up (AppBootstrap.startLicenseService): LicenseInitializeService started
 * with a registration type brings the stored licence state to the installed version on its
 * background task (files-copied flag set) and then stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseInitializeServiceTest {

    @Test
    public void startWithRegistrationTypeInitialisesTheLicenceStateAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());

        LicenseInitializeService service = Robolectric.buildService(LicenseInitializeService.class,
                new Intent(app, LicenseInitializeService.class).putExtra("regType", 0)).create()
                .startCommand(0, 1).get();

        long deadline = System.currentTimeMillis() + 10000L;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(SecurePrefs.getBoolean2(app, "Mobsec", "PREF_FILES_COPY_DONE", false));
    }
}
