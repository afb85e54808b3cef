package com.bratavio.sdk.broadcastmessage;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A broadcast message JSON fetched after a push that is meant for another country is not
 * stored in broadcastMessage.db.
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
}
