package com.bratavio.sdk.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * On-demand scan and quarantine/restore through AntivirusSdk, with the signature engine
 * stand-in reading the shipped database assets/engine/qhsig.db (the EICAR test signature).
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusScanTest {

    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Context context;
    private Listener listener;

    /** Collects the end of each scan run. */
    public static class Listener implements ScanCallback {
        CountDownLatch done = new CountDownLatch(1);
        ScanResultAggregate result;

        @Override
        public void onScanProgress(int filesScanned, int totalFiles, ScanResultAggregate result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onThreatFound(VulnerabilityScanResult threat) {
        }

        @Override
        public void onFileScanned(String filePath) {
        }

        @Override
        public void onScanError(ScanResult error) {
        }

        @Override
        public void onThreatCleaned(VulnerabilityScanResult threat) {
        }

        @Override
        public void onCleanError(ScanResult error) {
        }

        @Override
        public void onUpdateProgress(int progress, int total) {
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestState.reset();
        context = RuntimeEnvironment.getApplication();
        listener = new Listener();
        // free space on external storage, where the quarantine lives
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Sets the SDK up as ScanService.configureEngine does, local engine only. */
    private void initSdk(int action) {
        ScanConfig config = new ScanConfig();
        config.context = context;
        config.localScan = true;
        config.scanType = action;
        config.scanListener = listener;
        AntivirusSdk.initialize(config);
        AntivirusSdk.initScan();
    }

    private File plant(File dir, String name, String content) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    private ScanResultAggregate scanFolder(File dir) throws InterruptedException {
        AntivirusSdk.startScan(4, 0, false, dir.getAbsolutePath());
        assertTrue("scan finished", listener.done.await(30, TimeUnit.SECONDS));
        return listener.result;
    }

    @Test
    public void folderScanQuarantinesThePlantedThreatAndRestoresIt() throws Exception {
        initSdk(1);
        File dir = new File(context.getFilesDir(), "downloads");
        File threat = plant(dir, "eicar.com", EICAR);
        File clean = plant(dir, "notes.txt", "nothing to see here");

        ScanResultAggregate result = scanFolder(dir);

        assertEquals(1, result.fileThreats);
        assertFalse("threat removed from its place", threat.exists());
        assertTrue("clean file untouched", clean.exists());
        ArrayList<Object> quarantined = AntivirusSdk.getScanItems(2);
        assertNotNull(quarantined);
        QuarantineEntry entry = null;
        for (Object item : quarantined) {
            if (threat.getAbsolutePath().equals(((QuarantineEntry) item).getOldFilePath())) {
                entry = (QuarantineEntry) item;
            }
        }
        assertNotNull("threat is in quarantine", entry);

        AntivirusSdk.restoreQuarantinedFile(entry);

        assertTrue(threat.exists());
        assertEquals(EICAR, new String(Files.readAllBytes(threat.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void scanQueuedBehindAnotherRunsToItsEnd() throws Exception {
        initSdk(1);
        File first = plant(new File(context.getFilesDir(), "first"), "eicar.com", EICAR).getParentFile();
        File threat = plant(new File(context.getFilesDir(), "second"), "eicar.com", EICAR);
        listener.done = new CountDownLatch(2);

        // queued scans (third argument true): the second waits for the first
        AntivirusSdk.startScan(4, 0, true, first.getAbsolutePath());
        AntivirusSdk.startScan(4, 0, true, threat.getParent());
        assertTrue("both scans finished", listener.done.await(60, TimeUnit.SECONDS));

        assertEquals(1, listener.result.fileThreats);
        assertFalse("threat of the queued scan removed", threat.exists());
    }

    @Test
    public void cleanFolderHasNoThreat() throws Exception {
        initSdk(1);
        File dir = new File(context.getFilesDir(), "clean");
        File clean = plant(dir, "readme.txt", "EICAR is only named here, not the test string");

        ScanResultAggregate result = scanFolder(dir);

        assertEquals(0, result.fileThreats);
        assertTrue(clean.exists());
    }
}
