package com.bratavio.sdk.broadcastmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A broadcast message JSON fetched after a push that is meant for another country, or an upgrade
 * from another version than the installed one, is not stored in broadcastMessage.db.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastStoreTest {

    /** A display time still ahead today: one hour on, at most 23:59. */
    private static final java.time.LocalTime LATER = java.time.LocalTime.now().getHour() == 23
            ? java.time.LocalTime.of(23, 59) : java.time.LocalTime.now().plusHours(1);

    private static String message(String token, String country) {
        return "{\"requestToken\":\"" + token + "\",\"country\":\"" + country + "\",\"PrefNetwork\":0,"
                + "\"info\":[{\"id\":9,\"priority\":1,\"repetition\":\"0000000\",\"type\":\"Alert\","
                + "\"title\":\"Security notice\",\"description\":\"Please update your virus definitions\","
                + "\"displayTime\":{\"hour\":" + LATER.getHour() + ",\"minute\":" + LATER.getMinute() + "}}]}";
    }

    @Test
    public void messageForAnotherCountryIsNotStored() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastMessages.initialize(app);

        BroadcastMessages.dismissMessage(app, message("rt-44", "44"));

        List<BroadcastMessageData> stored = BroadcastSender.getBroadcastMessageList(app, "rt-44");
        assertTrue(stored == null || stored.isEmpty());
    }

    private static String upgrade(String token, String entry) {
        return "{\"requestToken\":\"" + token + "\",\"PrefNetwork\":0,"
                + "\"info\":[{\"id\":10,\"priority\":1,\"repetition\":\"0000000\",\"type\":\"Upgrade\","
                + "\"title\":\"New version\",\"description\":\"Upgrade now\",\"upgrade\":[" + entry + "],"
                + "\"displayTime\":{\"hour\":" + LATER.getHour() + ",\"minute\":" + LATER.getMinute() + "}}]}";
    }

    /** The installed app is version 1.0. */
    @Test
    public void upgradeFromAnotherVersionIsNotStored() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastMessages.initialize(app);

        BroadcastMessages.dismissMessage(app, upgrade("rt-up-1",
                "{\"appVersionFrom\":\"0.9\",\"appVersionTo\":\"1.0\",\"link\":\"http://upgrade.test.example/1.0\"}"));

        List<BroadcastMessageData> stored = BroadcastSender.getBroadcastMessageList(app, "rt-up-1");
        assertTrue(stored == null || stored.isEmpty());
    }

    @Test
    public void upgradeFromThisVersionWithoutToVersionIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastMessages.initialize(app);

        BroadcastMessages.dismissMessage(app, upgrade("rt-up-2",
                "{\"appVersionFrom\":\"1.0\",\"link\":\"http://upgrade.test.example/latest\"}"));

        List<BroadcastMessageData> stored = BroadcastSender.getBroadcastMessageList(app, "rt-up-2");
        assertEquals(1, stored.size());
    }
}
