package com.bratavio.sdk.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bratavio.cloudscan.util.ZlibCompress;
import com.bratavio.cloudserver.CloudScanServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Cloud scan: an app the local signatures do not know is judged by the cloud-scan server
 * stand-in, through CloudScanner, cloudscan.CloudScan/ScanThread and cloud.CloudComm, with the
 * keys the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusCloudScanTest {

    private Context context;
    private CloudScanServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestState.reset();
        context = RuntimeEnvironment.getApplication();
        server = CloudScanServer.start();
        server.malicious("com.example.cloudbad", "virus", "Cloud.Test.Malware");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void install(String packageName) throws Exception {
        File apk = new File(context.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("plain app " + packageName).getBytes(StandardCharsets.US_ASCII));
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

    @Test
    public void appUnknownToTheSignaturesIsFlaggedByTheCloudVerdict() throws Exception {
        install("com.example.cloudbad");
        install("com.example.fine");
        AntivirusScanTest.Listener listener = new AntivirusScanTest.Listener();
        CloudConfig cloud = new CloudConfig();
        cloud.serverUrl = server.getUrl();
        // the keys the app ships, as ScanService.configureEngine reads them
        cloud.encKey = context.getString(com.bratavio.platform.R.string.sfc_encryption_key);
        cloud.licenseKey = context.getString(com.bratavio.platform.R.string.sfc_server_license_key);
        cloud.productKey = "build-1";
        cloud.deviceId = "device-1";
        cloud.maxRetryAttempts = 1;
        cloud.httpReadTimeout = 5000;
        cloud.httpConnectTimeout = 5000;
        ScanConfig config = new ScanConfig();
        config.context = context;
        config.localScan = true;
        config.cloudScan = true;
        config.scanType = 4;
        config.scanListener = listener;
        config.cloudConfig = cloud;
        AntivirusSdk.initialize(config);
        AntivirusSdk.initScan();

        AntivirusSdk.startScan(5, 0, false, "com.example.cloudbad", "com.example.fine");
        assertTrue(listener.done.await(60, TimeUnit.SECONDS));

        assertEquals(1, listener.result.appThreats);
        assertEquals("com.example.cloudbad", ((InstalledApp) listener.result.appsSkippedVector.get(0)).packageName);
    }

    @Test
    public void anEmptyRequestIsCompressedAndReadBack() throws Exception {
        final String[] readBack = new String[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readBack[0] = ZlibCompress.decompress(ZlibCompress.compress(""));
                } catch (Exception e) {
                    readBack[0] = e.toString();
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
        worker.join(5000);
        assertEquals("", readBack[0]);
    }
}
