package com.bratavio.sdk.broadcastmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.BroadcastMessageService;
import com.bratavio.sdk.cloudmessage.AndroidFirebaseMessageService;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;
import com.bratavio.standin.server.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Broadcast messages, whole path: an FCM push whose payload names a message on the web console reaches the
 * broadcast message service, which fetches the message from the console stand-in, stores it and
 * schedules its display job, also for messages due in the current minute.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPushFlowTest {
    private final LocalHttpServer console = new LocalHttpServer();

    @Before
    public void startConsole() throws Exception {
        console.start();
    }

    @After
    public void stopConsole() {
        console.stop();
    }

    @Test
    public void pushedMessagesAreFetchedStoredAndScheduled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        BroadcastMessages.initialize(app);
        FcmRegistrationFacade.registerFcm(app, new BroadcastMessageService());
        // five messages due now: their display time is the current minute
        java.util.Calendar now = java.util.Calendar.getInstance();
        for (int id = 12; id <= 16; id++) {
            console.serve("/broadcast/" + id, "application/json",
                    "{\"requestToken\":\"rt-" + id + "\",\"info\":[{\"id\":" + id + ",\"priority\":1,\"repetition\":\"0000000\","
                            + "\"type\":\"Alert\",\"title\":\"Security notice\",\"description\":\"Update now\","
                            + "\"displayTime\":{\"hour\":" + now.get(java.util.Calendar.HOUR_OF_DAY)
                            + ",\"minute\":" + now.get(java.util.Calendar.MINUTE) + "}}]}");
        }

        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (int id = 12; id <= 16; id++) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("from", "1234567890")
                    .putExtra("payload", console.getBaseUrl() + "/broadcast/" + id);
            Robolectric.buildService(AndroidFirebaseMessageService.class, push).create().startCommand(0, 1);

            long deadline = System.currentTimeMillis() + 10000;
            int stored = 0;
            List<BroadcastMessageData> messages = null;
            while (stored == 0 && System.currentTimeMillis() < deadline) {
                messages = BroadcastSender.getBroadcastMessageList(app, "rt-" + id);
                stored = messages == null ? 0 : messages.size();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            assertTrue(console.getRequestedPaths().contains("/broadcast/" + id));
            assertEquals(1, stored);
            // its display job (the row id), due at once: BroadcastJob shows it then
            android.app.job.JobInfo display = null;
            while (display == null && System.currentTimeMillis() < deadline) {
                display = jobs.getPendingJob(messages.get(0).getRowId());
                Thread.sleep(100);
            }
            assertNotNull("display job of message " + id, display);
            assertEquals(JobSchedulerService.class.getName(), display.getService().getClassName());
        }
    }

    /** A reset (after an app upgrade or a licence change) enables the service its jobs run on. */
    @Test
    public void resetEnablesTheServiceThatRunsTheJobs() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        BroadcastMessages.initialize(app);

        BroadcastMessages.reset(app);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(BroadcastSender.getJobService(app)));
    }
}
