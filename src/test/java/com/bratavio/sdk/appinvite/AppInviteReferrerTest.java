package com.bratavio.sdk.appinvite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * An install referrer carrying an invitation (deep link and the sender's details as
 * numbered Base64 chunks) is decoded and kept in "PrefAppInvite", where the invite screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInviteReferrerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("key_deeplink_key", "invite_deep_link");
        metaData.putString("key_sender_name", "invite_sender_name");
        metaData.putString("key_sender_product_key", "invite_sender_key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    private static String referrer(String deepLink, String senderData) throws Exception {
        String encoded = Base64.getEncoder().encodeToString(senderData.getBytes(StandardCharsets.UTF_8));
        StringBuilder referrer = new StringBuilder("deep_link_id=").append(deepLink);
        for (int chunk = 0; chunk * 20 < encoded.length(); chunk++) {
            String part = encoded.substring(chunk * 20, Math.min(encoded.length(), chunk * 20 + 20));
            referrer.append('&').append(chunk).append('=').append(URLEncoder.encode(part, "UTF-8"));
        }
        return URLEncoder.encode(referrer.toString(), "UTF-8");
    }

    @Test
    public void installReferrerStoresSenderAndDeepLink() throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", referrer("https://invite.example/security", "sn=Asha Rao&spk=PK-4711"));

        new AppInviteReceiver().onReceive(app, intent);

        AppInvitationDetails details = AppInviteController.getReferralInfo(app);
        assertEquals("Asha Rao", details.getInvitationSenderName());
        assertEquals("https://invite.example/security", details.getDeepLink());
    }

    @Test
    public void referrerWithoutInvitationStoresNothing() throws Exception {
        new AppInviteReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google-play&utm_medium=organic"));

        AppInvitationDetails details = AppInviteController.getReferralInfo(app);
        assertTrue(details.getDeepLink() == null || details.getDeepLink().isEmpty());
    }
}
