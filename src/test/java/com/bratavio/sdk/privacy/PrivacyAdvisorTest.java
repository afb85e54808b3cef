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
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyadvisor.ResourceIds;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;
import com.bratavio.platform.privacyadvisor.ui.applist.AppDetailsHost;
import com.bratavio.platform.privacyadvisor.ui.applist.AppListFragment;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Installed third-party apps are rated by the permissions granted to them (risk 1-3) and
 * stored; an app installed later is rated when the system announces it (PACKAGE_ADDED). The
 * privacy advisor screen shows each category's count of untrusted apps beside that category.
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

    /** The second line of the screen's row titled TITLE, once the counts have come in. */
    private String awaitRowText(ScrPrivacyAdvisorSettings screen, String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String text = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) screen.findViewById(ViewIds.lstSettings);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                TextView rowTitle = (TextView) row.findViewById(ViewIds.tvTitle);
                TextView rowText = (TextView) row.findViewById(ViewIds.tvDescription);
                if (rowTitle != null && rowText != null && title.contentEquals(rowTitle.getText())) {
                    text = rowText.getText().toString();
                }
            }
            if (text != null && !text.startsWith("No apps")) {
                return text;
            }
            Thread.sleep(50);
        }
        return text;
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

        // Category 0 (cost money): spy and tracker send SMS; category 4 (location): tracker only.
        ApplicationManager.getInstance().setContext(context);
        ScrPrivacyAdvisorSettings screen = Robolectric.buildActivity(ScrPrivacyAdvisorSettings.class).setup().get();
        assertEquals("Cnt apps using permission: 2", awaitRowText(screen, PaUiHelper.getTitle(0)));
        assertEquals("One app using permission: 1", awaitRowText(screen, PaUiHelper.getTitle(4)));

        assertTrue(PrivacyAdvisor.isAllowed("com.example.spy", true));
        assertTrue(PrivacyAdvisor.getReport(context, "com.example.spy").isTrusted());
    }

    /** After destroy (its database deleted) a report is built on demand from the installed app. */
    @Test
    public void reportIsBuiltFromTheInstalledAppAfterDestroy() {
        install("com.example.maps", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
        assertTrue(PrivacyAdvisor.initialize(context));
        PrivacyAdvisor.destroy();

        AppPermissionRecord maps = PrivacyAdvisor.getReport(context, "com.example.maps");
        assertNotNull(maps);
        assertTrue(maps.hasLocation());
    }

    /** A row of a category's app list opens that app's details. */
    @Test
    public void appRowOpensTheAppsDetails() throws Exception {
        install("com.example.maps", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
        assertTrue(PrivacyAdvisor.initialize(context));
        PrivacyAdvisor.start(null);
        assertNotNull(awaitReport("com.example.maps"));

        ApplicationManager.getInstance().setContext(context);
        Bundle args = new Bundle();
        args.putInt("Permission_Type", 4);
        Intent intent = new Intent(context, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", AppListFragment.class.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args);
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(ResourceIds.lstApps);
        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.getChildAt(0).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppDetailsHost.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_NAME"));
        assertEquals("com.example.maps", next.getBundleExtra("EXTRA_FRAGMENT_ARGS").getString("Package_Name"));
    }
}
