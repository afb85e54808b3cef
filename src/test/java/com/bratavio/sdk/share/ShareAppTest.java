package com.bratavio.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing the app with another app copies the installed APK to the share folder and
 * starts a chooser whose intent sends that APK.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    private static ResolveInfo activity(String packageName, String className, String sourceDir) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.publicSourceDir = sourceDir;
        info.activityInfo.applicationInfo.sourceDir = sourceDir;
        return info;
    }

    @Test
    public void sharingWithOtherAppsSendsTheCopiedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File installedApk = new File(app.getFilesDir(), "installed.apk");
        try (FileOutputStream out = new FileOutputStream(installedApk)) {
            out.write(new byte[] {'P', 'K', 3, 4, 1, 2, 3});
        }
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                activity(app.getPackageName(), "com.bratavio.platform.Launcher", installedApk.getPath()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive"),
                activity("org.example.mail", "org.example.mail.Compose", "/data/app/mail.apk"));

        assertTrue(ShareAppApi.copyApkFile(app));

        ShareParams params = new ShareParams();
        params.subject = "Try this app";
        params.text = "It keeps my phone safe";
        params.title = "Share app";
        ShareAppApi.launchOtherApps(app, params);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.mail", send.getComponent().getPackageName());
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(apk.toString(), apk.getPath().endsWith(".apk"));
        assertTrue(apk.toString(), apk.getPath().contains("FileShare"));
    }
}
