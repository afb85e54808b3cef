package com.bratavio.sdk.cleancache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Looper;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancachewidget.task.CleanCacheTask;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cleaning app caches and the auto clean schedule through CleanCacheApi.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanCacheApiTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        addApp("com.example.browser", 4000000L, 1000000L);
        addApp("com.example.game", 2000000L, 0L);
    }

    private void addApp(String packageName, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(context.getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void measuresTheCachesOfAllApps() {
        final AtomicLong size = new AtomicLong(-1);
        final AtomicInteger id = new AtomicInteger();
        CleanCacheApi.setCacheSizeCallback(new CacheSizeCallback() {
            @Override
            public void onCacheSizeCalculated(long cacheSize, int callbackId) {
                size.set(cacheSize);
                id.set(callbackId);
            }
        }, 107);
        CleanCacheApi.scheduleCleaning(context, 30000L);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7000000L, size.get());
        assertEquals(107, id.get());
    }

    @Test
    public void cleaningTellsTheListenerAndMarksTheCachesClean() throws Exception {
        final AtomicInteger cleaned = new AtomicInteger(-1);
        CleanCacheApi.addCleanListener(new CacheCleanListener() {
            @Override
            public void onCleanFinished(int callbackId) {
                cleaned.set(callbackId);
            }
        }, 106);
        assertFalse(CleanCacheApi.hasPendingClean(context));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                CleanCacheApi.cleanCache(context);
            }
        });
        worker.start();
        worker.join(20000L);

        assertEquals(106, cleaned.get());
        assertTrue(CleanCacheApi.hasPendingClean(context));
    }

    @Test
    public void widgetCleanReportsTheSizeItCleaned() throws Exception {
        ApplicationManager.getInstance().setContext(context);
        final AtomicLong reported = new AtomicLong(-1);
        CleanCacheTask task = new CleanCacheTask();
        task.setListener(new ResultListener() {
            @Override
            public void onActionSelected(TaskResult result) {
            }

            @Override
            public void onAsyncTaskStarted(TaskResult result) {
                reported.set((Long) result.getData());
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // the clean ends by its timeout: the package manager never calls back here
        for (int i = 0; i < 600 && reported.get() < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7000000L, reported.get());
    }

    @Test
    public void autoCleanIsScheduledWeeklyAndCanBeSwitchedOff() {
        CleanCacheApi.scheduleAutoCleaning(context, 604800000L);

        assertTrue(CleanCacheApi.isCleaning(context));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(CleanCacheAlarmManager.JOB_ID_AUTO_CLEAN);
        assertNotNull(job);
        assertEquals(604800000L, job.getIntervalMillis());
        assertEquals(AutoCleanCacheJobService.class.getName(), job.getService().getClassName());

        CleanCacheApi.resetCleanState(context);
        assertFalse(CleanCacheApi.isCleaning(context));
        assertEquals(null, scheduler.getPendingJob(CleanCacheAlarmManager.JOB_ID_AUTO_CLEAN));
    }
}
