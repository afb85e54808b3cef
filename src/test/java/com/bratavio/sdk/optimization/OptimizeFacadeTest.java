package com.bratavio.sdk.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Auto-optimize when the screen turns on or off (OptimizeFacade, OptimizeReceiver, job 381).
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeFacadeTest {

    private Context context;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        OptimizeFacade.stopOptimizeOnScreenOnOff(context);
    }

    private void screen(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffSchedulesTheOptimizeJobAfterTheOffDelay() {
        OptimizeFacade.startOptimizeOnScreenOnOff(context, 2, 1000L, 1800000L);

        screen(Intent.ACTION_SCREEN_OFF);

        JobInfo job = jobScheduler.getPendingJob(381);
        assertNotNull(job);
        assertEquals(1800000L, job.getMinLatencyMillis());
    }

    @Test
    public void screenOnRestartsTheCountdownWithTheOnDelay() {
        OptimizeFacade.startOptimizeOnScreenOnOff(context, 2, 1000L, 1800000L);
        screen(Intent.ACTION_SCREEN_OFF);

        screen(Intent.ACTION_SCREEN_ON);

        assertEquals(1000L, jobScheduler.getPendingJob(381).getMinLatencyMillis());
    }

    @Test
    public void stoppingCancelsThePendingJobAndIgnoresLaterScreenChanges() {
        OptimizeFacade.startOptimizeOnScreenOnOff(context, 1, 1000L, 1800000L);
        screen(Intent.ACTION_SCREEN_OFF);

        OptimizeFacade.stopOptimizeOnScreenOnOff(context);
        screen(Intent.ACTION_SCREEN_OFF);

        assertNull(jobScheduler.getPendingJob(381));
    }
}
