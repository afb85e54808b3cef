package com.bratavio.platform.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.scan.receivers.GlobalThreatDialogReceiver;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.scan.ui.engineupdate.GlobalThreatDialogFragment;
import com.bratavio.sdk.antivirus.AntivirusScanTest;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanConfig;
import com.bratavio.sdk.antivirus.SdkTestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Threat notification: its tap (ACTION_ANTI_VIRUS_GLOBAL_DIALOG with VIRUS_TYPE) opens the
 * global threat list for malware or adware in the antivirus screen, headed with the threat count
 * and with a labelled Uninstall button; an unknown kind opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalThreatDialogTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
    }

    private static Intent notificationTap(int virusType) {
        Bundle args = new Bundle();
        args.putInt("VIRUS_TYPE", virusType);
        return new Intent("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG").putExtra("EXTRA_FRAGMENT_ARGS", args);
    }

    @Test
    public void adwareNotificationTapOpensGlobalThreatList() {
        new GlobalThreatDialogReceiver().onReceive(app, notificationTap(2));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanUi.class.getName(), started.getComponent().getClassName());
        assertEquals(GlobalThreatDialogFragment.class.getName(), started.getStringExtra("EXTRA_FRAGMENT_NAME"));
        assertEquals(2, started.getBundleExtra("EXTRA_FRAGMENT_ARGS").getInt("VIRUS_TYPE"));
    }

    @Test
    public void malwareListIsHeadedWithItsCountAndOffersUninstall() throws Exception {
        // an installed app that the signature engine finds, by an app scan as ScanService runs it
        SdkTestState.reset();
        File apk = new File(app.getFilesDir(), "evil.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("dex " + AntivirusScanTest.EICAR).getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.evil";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Evil";
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).installPackage(info);
        ScanConfig config = new ScanConfig();
        config.context = app;
        config.localScan = true;
        config.scanType = 1;
        config.scanListener = new AntivirusScanTest.Listener();
        AntivirusSdk.initialize(config);
        AntivirusSdk.initScan();
        AntivirusSdk.startScan(5, 0, false, "com.example.evil");
        long end = System.currentTimeMillis() + 20000;
        while ((AntivirusSdk.getScanItems(1) == null || AntivirusSdk.getScanItems(1).isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }

        new GlobalThreatDialogReceiver().onReceive(app, notificationTap(1));
        ScanUi screen = Robolectric.buildActivity(ScanUi.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView heading = screen.findViewById(R.id.tvState);
        end = System.currentTimeMillis() + 10000;
        while (heading.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals("1 threats detected", heading.getText().toString());
        assertEquals("Uninstall", ((TextView) screen.findViewById(R.id.btnAvUninstall)).getText().toString());
        SdkTestState.reset();
    }

    @Test
    public void unknownThreatKindOpensNothing() {
        new GlobalThreatDialogReceiver().onReceive(app, notificationTap(7));

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
