package com.bratavio.sdk.broadcastmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
 * Job 32, whole path: an FCM push whose payload names a message on the web console reaches the
 * broadcast message service, which fetches the message from the console stand-in and stores it.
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
    public void pushedMessageIsFetchedAndStored() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        BroadcastMessages.initialize(app);
        FcmRegistrationFacade.registerFcm(app, new BroadcastMessageService());
        console.serve("/broadcast/12", "application/json",
                "{\"requestToken\":\"rt-12\",\"info\":[{\"id\":12,\"priority\":1,\"repetition\":\"0000000\","
                        + "\"type\":\"Alert\",\"title\":\"Security notice\",\"description\":\"Update now\","
                        + "\"displayTime\":{\"hour\":10,\"minute\":30}}]}");

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("payload", console.getBaseUrl() + "/broadcast/12");
        Robolectric.buildService(AndroidFirebaseMessageService.class, push).create().startCommand(0, 1);

        long deadline = System.currentTimeMillis() + 10000;
        int stored = 0;
        while (stored == 0 && System.currentTimeMillis() < deadline) {
            List<BroadcastMessageData> messages = BroadcastSender.getBroadcastMessageList(app, "rt-12");
            stored = messages == null ? 0 : messages.size();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(console.getRequestedPaths().contains("/broadcast/12"));
        assertEquals(1, stored);
    }
}
