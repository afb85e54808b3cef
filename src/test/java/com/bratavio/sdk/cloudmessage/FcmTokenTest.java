package com.bratavio.sdk.cloudmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push registration: when the push token is (re)issued the app saves it and tells the
 * registered listeners (the broadcast message service among them).
 */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {

    @Test
    public void refreshedTokenIsSavedAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> announced = new ArrayList<String>();
        FcmRegistrationController.getInstance().addListener(new FcmListener() {
            @Override
            public void onRegistrationIdChanged(String registrationId, int resultState, String description) {
                announced.add(registrationId);
            }

            @Override
            public void onTokenChanged(Map<String, String> data) {
            }
        });

        Robolectric.buildService(AndroidFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

        String saved = FcmRegistrationFacade.getFcmId(app);
        assertNotNull(saved);
        assertFalse(saved.isEmpty());
        assertEquals(1, announced.size());
        assertEquals(saved, announced.get(0));
    }
}
