package com.bratavio.platform.shareapp.ui.shareoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bratavio.platform.shareapp.ResourceIds;
import com.bratavio.platform.shareapp.StringIds;
import com.bratavio.platform.shareapp.ui.activities.ScrShareApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing the app from the menu entry: the share screen lists Bluetooth, Wi-Fi Direct, NFC and other apps;
 * choosing other apps starts the chooser that sends the APK.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppScreenTest {

    private static ResolveInfo activity(String packageName, String className, String sourceDir) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.publicSourceDir = sourceDir;
        return info;
    }

    @Test
    public void choosingOtherAppsStartsTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File installedApk = new File(app.getFilesDir(), "installed.apk");
        try (FileOutputStream out = new FileOutputStream(installedApk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                activity(app.getPackageName(), "com.bratavio.platform.Launcher", installedApk.getPath()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive"),
                activity("org.example.mail", "org.example.mail.Compose", "/data/app/mail.apk"));

        ScrShareApp screen = Robolectric.buildActivity(ScrShareApp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShareAppDialogFragment dialog = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareAppDialogFragment) {
                dialog = (ShareAppDialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        ListView options = (ListView) dialog.getView().findViewById(ResourceIds.lvOptions);
        assertEquals(4, options.getAdapter().getCount());
        int otherApps = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (app.getString(StringIds.lbl_other_apps).equals(((ShareOption) options.getAdapter().getItem(i)).label)) {
                otherApps = i;
            }
        }
        assertTrue(otherApps >= 0);

        options.performItemClick(options.getAdapter().getView(otherApps, null, options), otherApps, otherApps);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
