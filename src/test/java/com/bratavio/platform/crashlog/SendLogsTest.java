package com.bratavio.platform.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * "Send logs" builds an e-mail to support with the information file and the app's log
 * file attached.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    @Test
    public void logEmailCarriesInformationAndLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        File logDir = new File(StorageUtils.getExternalLogDirPath(app));
        logDir.mkdirs();
        try (FileWriter log = new FileWriter(new File(logDir, "Fonetastic.log"))) {
            log.write("12:00:01 SCAN scan finished, 0 threats\n");
        }
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain"), mail);

        Intent chooser = LogManager.getInstance().createLogEmailIntent("Support logs");

        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> attachments = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        StringBuilder names = new StringBuilder();
        for (Uri uri : attachments) {
            names.append(uri.getLastPathSegment()).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains("information.txt"));
        assertTrue(names.toString(), names.toString().contains("Fonetastic.log"));
    }

    @Test
    public void ensureLogFileCreatesTheLogFileAndItsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        // LogManager keeps its paths in a singleton; it is dropped afterwards so other tests build
        // their own for their app directories.
        java.lang.reflect.Field instance = LogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            LogManager.getInstance();
            File log = new File(LogManager.fonetasticLogPath);
            log.delete();
            log.getParentFile().delete();

            LogManager.getInstance().ensureLogFile();

            assertTrue(log.getPath(), log.exists());
        } finally {
            instance.set(null, null);
        }
    }
}
