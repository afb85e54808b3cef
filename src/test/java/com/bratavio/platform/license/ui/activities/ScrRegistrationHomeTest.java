package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.ui.registration.FreeTrialFragment;
import com.bratavio.platform.license.ui.registration.AgreementFragment;
import com.bratavio.platform.license.ui.registration.PermissionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * Registration home, the first screen of a new user: the agreement comes first ("I agree" is off
 * until its licence box is ticked), the refusals
 * (emulator, MIPS, another product of the company installed) show instead of it, and once the
 * agreement is accepted the free activation flow starts: its pre-checks pass while connected and
 * hand on to the free-trial screen, whose check is refused without a product key.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrRegistrationHomeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the licence store is a singleton: each test starts before the agreement
        LicenseManager.getInstance().setAgreementAccepted(false);
    }

    private ScrRegistrationHome start() {
        ScrRegistrationHome home = Robolectric.buildActivity(ScrRegistrationHome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment registrationFragment(ScrRegistrationHome home) {
        return home.getSupportFragmentManager().findFragmentById(ViewIds.frg_reg);
    }

    @Test
    public void newUserSeesTheAgreementFirst() {
        ScrRegistrationHome home = start();

        assertTrue(registrationFragment(home) instanceof AgreementFragment);
        assertFalse(home.findViewById(ViewIds.btn_next).isEnabled());
        ((CheckBox) home.findViewById(ViewIds.cb_eula)).setChecked(true);
        assertTrue(home.findViewById(ViewIds.btn_next).isEnabled());
    }

    @Test
    public void emulatorGetsThePiracyDialogInsteadOfTheAgreement() {
        // emulator -> piracy dialog
        ShadowBuild.setHardware("goldfish");
        ScrRegistrationHome home = start();

        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertNull(registrationFragment(home));
    }

    @Test
    public void mipsDeviceIsRefusedAndTheScreenCloses() {
        ShadowBuild.setSupportedAbis(new String[] { "mips" });
        ScrRegistrationHome home = start();

        assertTrue(home.isFinishing());
        assertNull(registrationFragment(home));
    }

    @Test
    public void anotherProductInstalledGetsTheAlert() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.bratavio.fonetastic.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);

        ScrRegistrationHome home = start();

        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertNull(registrationFragment(home));
    }

    @Test
    public void afterTheAgreementTheFreeTrialCheckRunsAndIsRefused() throws InterruptedException {
        LicenseManager.getInstance().setAgreementAccepted(true);

        ScrRegistrationHome home = start();
        // the free-trial screen's register fetch runs in the background; a fresh install has no
        // product key, so the check is refused before anything is sent
        for (int i = 0; i < 50 && home.getSupportFragmentManager().findFragmentByTag("repDialog") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FreeTrialFragment));
        assertTrue(registrationFragment(home).getArguments().getBoolean("report"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("repDialog"));
    }

    @Test
    public void withoutThePhonePermissionThePermissionScreenComesFirst() {
        LicenseManager.getInstance().setAgreementAccepted(true);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        ScrRegistrationHome home = start();

        assertTrue(registrationFragment(home) instanceof PermissionFragment);
    }
}
