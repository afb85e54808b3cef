/*
 * Trampoline activity that starts the invite flow and then closes itself. It accepts only an
 * ACTION_SEND intent that carries a bundle under APP_INVITE_BUNDLE_BUNDLE. It asks
 * AppInviteController to turn that bundle into an invite intent, then starts it for result with
 * request code 100. A null intent, another action, a missing bundle or a null invite intent makes
 * it finish at once.
 */
package com.bratavio.sdk.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.bratavio.lib.logging.LogHelper;

public class ScrAppInviteHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            LogHelper.log("APP_INVITE_SDK", 5, "ScrAppInviteHome::onCreate:null intent" );
            finish();
        } else {
            LogHelper.log("APP_INVITE_SDK", 1, "ScrAppInviteHome::onCreate:action: " + intent.getAction());
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Bundle inviteDataBundle = intent.getBundleExtra("APP_INVITE_BUNDLE_BUNDLE");
                if (inviteDataBundle == null) {
                    LogHelper.log("APP_INVITE_SDK", 5, "ScrAppInviteHome::onCreate:null inviteDataBundle" );
                    finish();
                } else {
                    Intent appInvitation = AppInviteController.getAppInviteIntent2(this, inviteDataBundle);
                    if (appInvitation == null) {
                        LogHelper.log("APP_INVITE_SDK", 5, "ScrAppInviteHome::onCreate:null appInviteIntent" );
                        finish();
                    } else {
                        // The activity is not finished here, so it stays alive to receive the
                        // result of the launched invite screen.
                        startActivityForResult(appInvitation, 100);
                    }
                }
            } else {
                finish();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log("APP_INVITE_SDK", 1, "ScrAppInviteHome::onActivityResult:request code: " + requestCode + ", Result code: " + resultCode);
        // Every result ends the activity, whatever its request or result code, and the returned
        // data is only logged through the codes.
        finish();
    }
}
