/*
 * Stand-in for com.google.android.gms.appinvite.AppInviteReferral (Google Play services App Invites), which
 * no registry serves. Reads the referral that Play services put into the launch intent: a Bundle extra
 * com.google.android.gms.appinvite.REFERRAL_BUNDLE holding the invitation id and the deep link.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.os.Bundle;

public final class AppInviteReferral {
    public static final String EXTRA_REFERRAL_BUNDLE = AppInviteInvitation.PREFIX + "REFERRAL_BUNDLE";
    public static final String KEY_INVITATION_ID = AppInviteInvitation.PREFIX + "INVITATION_ID";
    public static final String KEY_DEEP_LINK = AppInviteInvitation.PREFIX + "DEEP_LINK";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent referralIntent) {
        return referral(referralIntent) != null;
    }

    public static String getInvitationId(Intent referralIntent) {
        Bundle referral = referral(referralIntent);
        return referral == null ? null : referral.getString(KEY_INVITATION_ID);
    }

    public static String getDeepLink(Intent referralIntent) {
        Bundle referral = referral(referralIntent);
        return referral == null ? null : referral.getString(KEY_DEEP_LINK);
    }

    private static Bundle referral(Intent intent) {
        return intent == null ? null : intent.getBundleExtra(EXTRA_REFERRAL_BUNDLE);
    }
}
