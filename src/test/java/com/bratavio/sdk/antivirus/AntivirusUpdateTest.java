package com.bratavio.sdk.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bratavio.qhupdate.UpdateServer;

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
 * Signature update through AntivirusSdk: the update stand-in fetches a newer database from the
 * loopback update server, and a file matching only the new signature is then found.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusUpdateTest {

    static final String NEW_DB = "# QHSIG 1.1 20261218000000\n"
            + "EICAR-Test-File;1;0;hex:45494341522d5354414e444152442d414e544956495255532d544553542d46494c45\n"
            + "Bratavio-Update-Test;1;0;hex:425241544156494f2d5550444154452d544553542d5349474e4154555245\n";

    private Context context;
    private UpdateServer server;
    private UpdateEvent event;

    @Before
    public void setUp() throws Exception {
        SdkTestState.reset();
        context = RuntimeEnvironment.getApplication();
        server = UpdateServer.start(NEW_DB);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UpdateEvent runUpdate() throws InterruptedException {
        event = null;
        AntivirusSdk.addUpdateListener(new ScanCallback2() {
            @Override
            public void onResult(Object result) {
                event = (UpdateEvent) result;
            }

            @Override
            public void onCode(int code) {
            }

            @Override
            public void onFinished() {
            }
        });
        assertTrue("update started", AntivirusSdk.startUpdate());
        long end = System.currentTimeMillis() + 30000;
        while (event == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return event;
    }

    @Test
    public void updateInstallsNewSignaturesThatTheScanThenUses() throws Exception {
        AntivirusScanTest.Listener listener = new AntivirusScanTest.Listener();
        ScanConfig config = new ScanConfig();
        config.context = context;
        config.localScan = true;
        config.scanType = 4;
        config.scanListener = listener;
        AntivirusSdk.initialize(config);
        AntivirusSdk.initScan();
        AntivirusSdk.setUpdateUrls(new String[]{server.getUrl()});

        UpdateEvent result = runUpdate();

        assertNotNull(result);
        assertEquals(1, result.getResult());
        assertEquals("1.1", AntivirusSdk.getEngineInfo().version);

        File dir = new File(context.getFilesDir(), "update");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "new.bin"))) {
            out.write("xx BRATAVIO-UPDATE-TEST-SIGNATURE xx".getBytes(StandardCharsets.US_ASCII));
        }
        AntivirusSdk.startScan(4, 0, false, dir.getAbsolutePath());
        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        assertEquals(1, listener.result.fileThreats);

        // the same database again is reported as up to date
        assertEquals(3, runUpdate().getResult());
    }
}
