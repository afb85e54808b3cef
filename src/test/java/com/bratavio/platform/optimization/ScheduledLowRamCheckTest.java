package com.bratavio.platform.optimization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.StartDriver;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.services.OptimizationJobSchedulerService;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The optimization module arms its low-RAM check (job 376) when it starts; when the check
 * runs on low RAM it offers the optimize-now card, and after five optimizations the auto-optimize
 * card instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledLowRamCheckTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 600L << 20;
        memory.totalMem = 3072L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Owner";
        info.strProductKey = "SEED-TEST";
        SimpleDateFormat shortDate = new SimpleDateFormat("ddMMyy");
        String expiry = shortDate.format(new Date(System.currentTimeMillis() + 86400000L * 365));
        info.strPremiumPurchaseDate = shortDate.format(new Date());
        info.strPremiumExpiryDate = expiry;
        LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app), "register"),
                info, "IN0000000001", expiry);
        LicenseManager.getInstance().setAgreementAccepted(true);
        AppBootstrap.initializeComponents();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runLowRamCheck() throws InterruptedException {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // the modules start on the app's own threads
        for (int i = 0; i < 100 && scheduler.getPendingJob(376) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JobInfo job = scheduler.getPendingJob(376);
        assertNotNull("the module arms job 376 when it starts", job);
        JobParameters params = StartDriver.jobParameters(job.getId(), job.getExtras(), job.getTransientExtras());
        Robolectric.buildService(OptimizationJobSchedulerService.class).create().get().onStartJob(params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowRamCheckOffersOptimizeNowAndAfterFiveOptimizationsAutoOptimize() throws InterruptedException {
        DashboardCardManager.getInstance().removeCard(33);

        runLowRamCheck();
        assertTrue(DashboardCardManager.getInstance().hasCard(33));

        // each check arms the next one (job 376 again)
        OptimizationSettings.setTimesOptimized(app, 5);
        runLowRamCheck();
        assertTrue(DashboardCardManager.getInstance().hasCard(34));
        assertFalse(DashboardCardManager.getInstance().hasCard(33));
    }
}
