/*
 * Stand-in for com.google.android.gms.appinvite.AppInviteInvitation (Google Play services App Invites),
 * which no registry serves. IntentBuilder builds the invitation intent for the Play services invite screen
 * (action com.google.android.gms.appinvite.ACTION_APP_INVITE, package com.google.android.gms) with the
 * given parts as extras. Without Play services nothing resolves it.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public final class AppInviteInvitation {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    static final String PREFIX = "com.google.android.gms.appinvite.";

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(CharSequence title) {
            if (title == null || title.length() == 0) {
                throw new IllegalArgumentException("title must not be empty");
            }
            intent = new Intent(ACTION_APP_INVITE).setPackage("com.google.android.gms");
            intent.putExtra(PREFIX + "TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(PREFIX + "MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(PREFIX + "DEEP_LINK_URL", deepLink);
            return this;
        }

        public IntentBuilder setAdditionalReferralParameters(Map<String, String> params) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtra(PREFIX + "REFERRAL_PARAMETERS_URI", bundle);
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            intent.putExtra(PREFIX + "GOOGLE_ANALYTICS_TRACKING_ID", trackingId);
            return this;
        }

        public IntentBuilder setCustomImage(Uri imageUri) {
            intent.putExtra(PREFIX + "CUSTOM_IMAGE_URI", imageUri);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            intent.putExtra(PREFIX + "BUTTON_TEXT", callToActionText);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            intent.putExtra(PREFIX + "EMAIL_CONTENT", htmlContent);
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            intent.putExtra(PREFIX + "EMAIL_SUBJECT", subject);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
