package com.bratavio.sdk.broadcastmessage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Broadcast message targeting: a broadcast message is kept only for devices of its language and country (blank
 * on either side matches anything, case is ignored).
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTargetingTest {

    private static BroadcastMessageData message(String json) {
        BroadcastMessageData data = new BroadcastMessageData();
        data.deSerialize(json);
        return data;
    }

    @Test
    public void messageForTheDeviceLanguageAndCountryIsKept() {
        BroadcastMessageData data = message("{\"requestToken\":\"rt-1\",\"buildLanguage\":\"English\",\"country\":\"91\"}");

        assertTrue(BroadcastSender.validateBroadcastMessage(data, "english", "91"));
    }

    @Test
    public void messageForAnotherLanguageOrCountryIsDropped() {
        BroadcastMessageData data = message("{\"requestToken\":\"rt-2\",\"buildLanguage\":\"Hindi\",\"country\":\"91\"}");

        assertFalse(BroadcastSender.validateBroadcastMessage(data, "English", "91"));
        assertFalse(BroadcastSender.validateBroadcastMessage(
                message("{\"requestToken\":\"rt-3\",\"buildLanguage\":\"English\",\"country\":\"44\"}"), "English", "91"));
    }

    @Test
    public void messageWithoutTargetsReachesEveryone() {
        assertTrue(BroadcastSender.validateBroadcastMessage(message("{\"requestToken\":\"rt-4\"}"), "Marathi", "1"));
        assertFalse(BroadcastSender.validateBroadcastMessage(null, "English", "91"));
    }
}
