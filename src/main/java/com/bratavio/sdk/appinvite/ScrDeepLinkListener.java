/*
 * Short-lived activity that checks its launch intent for invite referral data and, if found,
 * passes the intent to AppInviteController.handleInvitationIntent. It finishes straight after in
 * both cases, and finishes again whenever it is stopped.
 */
package com.bratavio.sdk.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.bratavio.lib.logging.LogHelper;

public class ScrDeepLinkListener extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // AppInviteReferral.hasReferral comes from the Google Play services App Invite API and
        // reports whether the intent carries referral data.
        if(AppInviteReferral.hasReferral(intent)){
            LogHelper.log("APP_INVITE_SDK", 3, "ScrDeepLinkListener::onCreate:referrer data present");
            AppInviteController.handleInvitationIntent(intent);
        }else {
            LogHelper.log("APP_INVITE_SDK", 3, "ScrDeepLinkListener::onCreate:referrer data is not present");
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
