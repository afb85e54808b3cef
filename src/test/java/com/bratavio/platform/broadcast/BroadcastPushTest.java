package com.bratavio.platform.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratavio.platform.broadcast.backend.push.PushMessage;
import com.bratavio.standin.server.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 32: a pushed broadcast message names where the message lies on the web console; the app
 * fetches the message JSON from there (here the console stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPushTest {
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
    public void pushedMessageIsFetchedFromTheConsole() {
        String json = "{\"requestToken\":\"rt-7\",\"info\":[{\"id\":\"7\",\"type\":\"Alert\",\"title\":\"Update ready\"}]}";
        console.serve("/broadcast/7", "application/json", json);

        PushMessage pushMessage = new PushMessage();
        pushMessage.setEndpoint(console.getBaseUrl() + "/broadcast/7");

        assertEquals(json, pushMessage.loadWebConsoleUrl().trim());
        assertTrue(console.getRequestedPaths().contains("/broadcast/7"));
    }

    @Test
    public void missingMessageGivesNothing() {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setEndpoint(console.getBaseUrl() + "/broadcast/unknown");

        assertNull(pushMessage.loadWebConsoleUrl());
    }

    @Test
    public void noEndpointGivesNothing() {
        assertNull(new PushMessage().loadWebConsoleUrl());
    }
}
