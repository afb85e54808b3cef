package com.bratavio.sdk.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 29: installed third-party apps are rated by the permissions granted to them (risk 1-3) and
 * stored; an app installed later is rated when the system announces it (PACKAGE_ADDED).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAdvisorTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private AppPermissionRecord awaitReport(String packageName) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        AppPermissionRecord report = PrivacyAdvisor.getReport(context, packageName);
        while (report == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            report = PrivacyAdvisor.getReport(context, packageName);
        }
        return report;
    }

    @Test
    public void appsAreRatedByGrantedPermissionsAndNewInstallsAreRated() throws Exception {
        install("com.example.spy", "android.permission.INTERNET", "android.permission.READ_CONTACTS",
                "android.permission.SEND_SMS", "android.permission.CALL_PHONE");
        install("com.example.notes");

        assertTrue(PrivacyAdvisor.initialize(context));
        PrivacyAdvisor.start(null);

        AppPermissionRecord spy = awaitReport("com.example.spy");
        assertNotNull(spy);
        assertEquals(3, spy.getRiskCnt());
        assertTrue(spy.hasCostMoney());
        assertTrue(spy.hasPersonalData());
        assertFalse(spy.isTrusted());
        AppPermissionRecord notes = awaitReport("com.example.notes");
        assertNotNull(notes);
        assertEquals(1, notes.getRiskCnt());

        install("com.example.tracker", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.CAMERA");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", "com.example.tracker", null)));
        shadowOf(Looper.getMainLooper()).idle();
        AppPermissionRecord tracker = awaitReport("com.example.tracker");
        assertNotNull(tracker);
        assertTrue(tracker.hasLocation());
        assertEquals(3, tracker.getRiskCnt());

        assertTrue(PrivacyAdvisor.isAllowed("com.example.spy", true));
        assertTrue(PrivacyAdvisor.getReport(context, "com.example.spy").isTrusted());
    }
}
