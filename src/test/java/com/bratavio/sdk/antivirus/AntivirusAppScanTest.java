package com.bratavio.sdk.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * S3 real-time protection of a newly installed app and the S7 exclusion branch, through
 * AntivirusSdk with the signature engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntivirusAppScanTest {

    private Context context;
    private AntivirusScanTest.Listener listener;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        listener = new AntivirusScanTest.Listener();
        ScanConfig config = new ScanConfig();
        config.context = context;
        config.scanApps = true;
        config.threadCount = 4;
        config.scanEngine = listener;
        AntivirusSdk.initialize(config);
        AntivirusSdk.stop();
    }

    /** Installs an app whose apk is a file holding the given bytes. */
    private void install(String packageName, String apkContent) throws IOException {
        File apk = new File(context.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(apkContent.getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private boolean hasUnresolvedThreat(String packageName) {
        ArrayList<Object> threats = AntivirusSdk.getScanItems(1);
        if (threats != null) {
            for (Object threat : threats) {
                if (packageName.equals(((ThreatEntry) threat).getApplicationThreatPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newlyInstalledMatchingAppIsCaughtByRealTimeProtection() throws Exception {
        AntivirusSdk.startScan(null, 1, true, false, false);
        install("com.example.evil", "dex " + AntivirusScanTest.EICAR);

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.evil")));
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 20000;
        while (!hasUnresolvedThreat("com.example.evil") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(hasUnresolvedThreat("com.example.evil"));
        AntivirusSdk.reset();
    }

    @Test
    public void excludedAppIsNotScanned() throws Exception {
        install("com.example.evil", "dex " + AntivirusScanTest.EICAR);
        install("com.example.trusted", "dex " + AntivirusScanTest.EICAR);
        // AntivirusSdk.scanFile adds an exclusion (the SDK's names are crossed)
        AntivirusSdk.scanFile("com.example.trusted");

        AntivirusSdk.configureScan(5, 0, false, "com.example.evil", "com.example.trusted");
        assertTrue(listener.done.await(30, java.util.concurrent.TimeUnit.SECONDS));

        assertEquals(1, listener.result.appThreats);
        assertTrue(hasUnresolvedThreat("com.example.evil") || listener.result.threatList.size() == 1);
        assertTrue(!hasUnresolvedThreat("com.example.trusted"));
    }
}
