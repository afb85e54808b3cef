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
 * Real-time protection of a newly installed app and the exclusion branch, through
 * AntivirusSdk with the signature engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusAppScanTest {

    private Context context;
    private AntivirusScanTest.Listener listener;

    @Before
    public void setUp() throws Exception {
        SdkTestState.reset();
        context = RuntimeEnvironment.getApplication();
        listener = new AntivirusScanTest.Listener();
        ScanConfig config = new ScanConfig();
        config.context = context;
        config.localScan = true;
        config.scanType = 4;
        config.scanListener = listener;
        AntivirusSdk.initialize(config);
        AntivirusSdk.initScan();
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
        AntivirusSdk.startRealTimeProtection(null, 1, true, false, false);
        install("com.example.evil", "dex " + AntivirusScanTest.EICAR);

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.evil")));
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 20000;
        while (!hasUnresolvedThreat("com.example.evil") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(hasUnresolvedThreat("com.example.evil"));
        AntivirusSdk.stopRealTimeProtection();
    }

    /** An update's PACKAGE_REMOVED (EXTRA_REPLACING) is no uninstall: the threat stays listed. */
    @Test
    public void updatedAppKeepsItsThreat() throws Exception {
        AntivirusSdk.startRealTimeProtection(null, 1, true, false, false);
        install("com.example.evil", "dex " + AntivirusScanTest.EICAR);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.evil")));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 20000;
        while (!hasUnresolvedThreat("com.example.evil") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(hasUnresolvedThreat("com.example.evil"));

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.evil"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(hasUnresolvedThreat("com.example.evil"));
        AntivirusSdk.stopRealTimeProtection();
    }

    /** A file written to storage (the FileEventSdk listener's event 18) is scanned. */
    @Test
    public void writtenFileWithThreatIsQuarantinedByRealTimeProtection() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        final java.util.concurrent.ConcurrentHashMap<String, ScanResult> results = new java.util.concurrent.ConcurrentHashMap<>();
        AntivirusSdk.startRealTimeProtection(new ScanCallback3() {
            @Override
            public void onFileCleanResult(String path, ScanResult result) {
                results.put(path, result);
            }

            @Override
            public void onFileScanResult(String virusName, ScanResult result) {
            }

            @Override
            public void onFileScanned(String filePath) {
            }

            @Override
            public void onFileDeleted(String filePath) {
            }

            @Override
            public void onFileCleaned(String filePath) {
            }
        }, 1, false, false, false);
        File threat = new File(context.getFilesDir(), "download.bin");
        File clean = new File(context.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(threat)) {
            out.write(AntivirusScanTest.EICAR.getBytes(StandardCharsets.US_ASCII));
        }
        try (FileOutputStream out = new FileOutputStream(clean)) {
            out.write("shopping list".getBytes(StandardCharsets.US_ASCII));
        }

        RealTimeScanner.getInstance().onFileEvent(18, threat.getAbsolutePath());
        RealTimeScanner.getInstance().onFileEvent(18, clean.getAbsolutePath());

        long end = System.currentTimeMillis() + 20000;
        while (results.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(3, results.get(threat.getAbsolutePath()).resultCode);
        assertTrue(results.get(clean.getAbsolutePath()).resultCode != 3);
        assertTrue("threat quarantined", !threat.exists());
        assertTrue(clean.exists());
        AntivirusSdk.stopRealTimeProtection();
    }

    /**
     * When a removable card is mounted (MEDIA_CHECKING then MEDIA_MOUNTED), the
     * file monitor adds the card's root and scans the files already on it; a threat is quarantined.
     */
    @Test
    public void threatOnInsertedSdCardIsQuarantined() throws Exception {
        File card = new File(context.getFilesDir().getParentFile(), "sdcard1");
        File threat = new File(card, "Download/eicar.com");
        threat.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(threat)) {
            out.write(AntivirusScanTest.EICAR.getBytes(StandardCharsets.US_ASCII));
        }
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        org.robolectric.shadows.ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        shadowOf(context.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("sdcard1", card, "SD card", android.os.Process.myUserHandle(),
                        android.os.Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        AntivirusSdk.startRealTimeProtection(null, 1, false, true, true);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_CHECKING, Uri.fromFile(card)));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 20000;
        while (threat.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("threat quarantined", !threat.exists());
        ArrayList<Object> quarantined = AntivirusSdk.getScanItems(2);
        assertEquals(1, quarantined.size());
        assertEquals(threat.getAbsolutePath(), ((QuarantineEntry) quarantined.get(0)).getOldFilePath());
        AntivirusSdk.stopRealTimeProtection();
    }

    /** Turning file monitoring on again while it runs, then stopping protection, leaves no watcher behind. */
    @Test
    public void fileMonitorTurnedOnTwiceStopsWithProtection() throws Exception {
        AntivirusSdk.startRealTimeProtection(null, 1, false, true, false);
        AntivirusSdk.setFileMonitorEnabled(true);
        AntivirusSdk.stopRealTimeProtection();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf((Application) context).getRegisteredReceivers()) {
            assertTrue(!w.broadcastReceiver.getClass().getName().endsWith("SdCardStateReceiver"));
        }
    }

    @Test
    public void excludedAppIsNotScanned() throws Exception {
        install("com.example.evil", "dex " + AntivirusScanTest.EICAR);
        install("com.example.trusted", "dex " + AntivirusScanTest.EICAR);
        AntivirusSdk.addExcludedApp("com.example.trusted");

        AntivirusSdk.startScan(5, 0, false, "com.example.evil", "com.example.trusted");
        assertTrue(listener.done.await(30, java.util.concurrent.TimeUnit.SECONDS));

        // action 4 (skip): the threat is counted and listed as skipped, the excluded app not at all
        assertEquals(1, listener.result.appThreats);
        assertEquals(1, listener.result.appsSkippedVector.size());
        assertEquals("com.example.evil", ((InstalledApp) listener.result.appsSkippedVector.get(0)).packageName);
    }
}
