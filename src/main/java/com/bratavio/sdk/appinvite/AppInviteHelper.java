/*
 * Public static entry points for the invite feature. Each method forwards its arguments unchanged
 * to one AppInviteController method: registering a deep-link callback for a requesting package,
 * resetting state, building the share intent and reading the referral details.
 */
package com.bratavio.sdk.appinvite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.bratavio.lib.feedback.FeedbackReport;

public class AppInviteHelper {

    /**
     * Setup the AppInvite Callback.
     */
    public static void setInviteCallback(String callbackRequesterPackage, AppInviteCallback appInviteCallback) {
        AppInviteController.registerCallBack2(callbackRequesterPackage, appInviteCallback);
    }


    /**
     * Initialize.
     */
    public static void initialize(Context context) throws PackageManager.NameNotFoundException {
        // The method declares PackageManager.NameNotFoundException, so callers must catch or
        // propagate it.
        AppInviteController.resetAll(context);
    }


    /**
     * build intent to send App-invite to desired target.
     */
    public static Intent buildInviteIntent(Context context, FeedbackReport qhFeedbackFormInfo, AppInviteInfo appInviteInfo) {
        return AppInviteController.getShareIntent(context,qhFeedbackFormInfo, appInviteInfo);
    }


    /**
     * Retrieve the invitation details.
     */
    public static AppInvitationDetails getInvitationDetails(Context context) {
        return AppInviteController.getReferralInfo(context);
    }

}
