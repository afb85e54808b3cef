package com.bratavio.platform.websecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.StartDriver;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.services.WebSecurityService;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.platform.websecurity.services.WebSecJobSchedulerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Data upgrade, browser-launch notice and promo card job 401, through WebSecurityService
 * and WebSecurityController as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSecurityServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        AppBootstrap.initializeComponents();
    }

    /** A browser comes to the front while the accessibility service is off: one notice per browser. */
    @Test
    public void browserLaunchWithoutAccessibilityShowsTheNoticeOnce() {
        ComponentName chrome = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chrome);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chrome, filter);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WebSecurityService service = new WebSecurityService();

        service.handle(121, "com.android.chrome");

        Notification notice = shadowOf(manager).getNotification(30001);
        assertNotNull(notice);
        assertEquals(app.getString(R.string.msg_notify_permission_title),
                String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)));

        manager.cancelAll();
        service.handle(121, "com.android.chrome");
        assertNull(shadowOf(manager).getNotification(30001));
    }

    /** Switching browsing protection off arms job 401 (15 days); its run puts card 11 on the dashboard. */
    @Test
    public void browsingProtectionOffArmsJob401WhichAddsTheCard() throws Exception {
        DashboardCardManager.getInstance().removeCard(11);
        WebSecuritySettingsController.setBrowsingAndPhishingProtection(false);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(401);
        assertNotNull(job);
        assertEquals(WebSecJobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.getMinLatencyMillis() > 14L * 86400000L);

        JobParameters params = StartDriver.jobParameters(job.getId(), job.getExtras(), job.getTransientExtras());
        Robolectric.buildService(WebSecJobSchedulerService.class).create().get().onStartJob(params);
        long end = System.currentTimeMillis() + 5000;
        while (!DashboardCardManager.getInstance().containsCard(11) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DashboardCardManager.getInstance().containsCard(11));
    }

    /** An upgrade from version 13 or older copies the engine's data files from the assets. */
    @Test
    public void upgradeFromOldVersionCopiesTheEngineData() throws Exception {
        new WebSecurityService().onUpdate(13, 20);

        File engine = new File(StorageUtils.getInternalFilePath(app, "engine"));
        for (String name : new String[] {"wscatcnf.dat", "wcmap.dat", "pctl.dat", "def_pctl.dat"}) {
            try (InputStream asset = app.getAssets().open("engine/" + name)) {
                assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(engine, name).toPath()));
            }
        }
    }

    /** An engine-updated event (36) after the engine has started is taken, not ignored. */
    @Test
    public void engineUpdateAfterStartIsTaken() {
        WebSecurityService service = new WebSecurityService();
        service.onStarted();
        service.run();

        assertEquals(2, service.handle(36, null));
    }
}
