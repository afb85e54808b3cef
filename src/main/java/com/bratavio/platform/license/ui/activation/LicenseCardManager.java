package com.bratavio.platform.license.ui.activation;

import android.Manifest;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.license.LicenseTimeResIds;
import com.bratavio.platform.license.StringResourceIds;
import com.bratavio.platform.license.ui.registration.GetFreeExtensionFragment;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.LicenseActivationChecker;
import com.bratavio.platform.license.backend.LocationUploader;
import com.bratavio.platform.license.receivers.LicenseAlarmReceiver;
import com.bratavio.platform.license.ui.registration.PremiumCardFragment;
import com.bratavio.platform.license.ui.registration.RenewCardFragment;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.renewal.LicenseHelper;

/**
 * Licence reminders: the licence notifications (ids 14001-14014) with the screens they open, the
 * renew (2, 3) and premium (72) dashboard cards, the activation promo card state (109 trial,
 * 110 activated: shown / dismissed, kept in SecurePrefs "Mobsec"), the licence sync flag, the
 * background licence jobs and the location upload.
 */
public class LicenseCardManager {

    /** Notification of the renew cards (2 expiring, 3 expired). */
    private static final int NOTIFICATION_RENEW = 14003;
    /** Notification of the premium card (72). */
    private static final int NOTIFICATION_PREMIUM = 14001;

    private static Context getContext() {
        return ApplicationManager.getAppContext();
    }

    /**
     * Posts licence notification id: title from titleRes (also the ticker), text message or, when
     * it is null, messageRes (-1 = none); a tap opens intent.
     */
    public static void displayNotification(int id, int titleRes, int messageRes, String message,
            PendingIntent intent) {
        Context context = getContext();
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(id);
        String title = context.getString(titleRes);
        builder.setTitle(title);
        builder.setTicker(title);
        if (message == null && messageRes != -1) {
            message = context.getString(messageRes);
        }
        builder.setText(message);
        builder.setContentIntent(intent);
        NotificationHelper.showNotification(context, builder);
    }

    /** Adds renew card cardId (2 expiring, 3 expired) with its notification. */
    public static void showRenewCardNotification(int cardId, int messageRes, String message,
            int tickerRes, String tickerText) {
        DashboardCardManager.getInstance().addCard(RenewCardFragment.class, cardId);
        showCardNotification(NOTIFICATION_RENEW, messageRes, message, tickerRes, tickerText);
    }

    /** Adds premium card cardId (72) with its notification. */
    public static void showPremiumExpiryNotification(int cardId, int messageRes, String message,
            int tickerRes, String tickerText) {
        DashboardCardManager.getInstance().addCard(PremiumCardFragment.class, cardId);
        showCardNotification(NOTIFICATION_PREMIUM, messageRes, message, tickerRes, tickerText);
    }

    private static void showCardNotification(int id, int messageRes, String message, int tickerRes,
            String tickerText) {
        Context context = getContext();
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(id);
        if (tickerText == null && tickerRes != -1) {
            tickerText = context.getString(tickerRes);
        }
        if (message == null && messageRes != -1) {
            message = context.getString(messageRes);
        }
        builder.setTitle(tickerText);
        builder.setTicker(tickerText);
        builder.setText(message);
        builder.setContentIntent(getLaunchPendingIntent());
        NotificationHelper.showNotification(context, builder);
    }

    /** Opens the app as its launcher does. */
    public static PendingIntent getLaunchPendingIntent() {
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the user details screen. */
    public static PendingIntent getHomePendingIntent() {
        Context context = getContext();
        return PendingIntent.getActivity(context, 1, LicenseHelper.createHomeIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the about-the-product screen. */
    public static PendingIntent getSettingsPendingIntent() {
        Context context = getContext();
        return PendingIntent.getActivity(context, 2, LicenseHelper.createSettingsIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isPromoCardShown(int id) {
        return SecurePrefs.getBoolean2(getContext(), "Mobsec", "PREF_PROMO_CARD_SHOWN_" + id, false);
    }

    public static void markPromoCardShown(int id) {
        SecurePrefs.putBoolean2(getContext(), "Mobsec", "PREF_PROMO_CARD_SHOWN_" + id, true);
    }

    public static boolean isCardDismissed(int id) {
        return SecurePrefs.getBoolean2(getContext(), "Mobsec", "PREF_PROMO_CARD_DISMISSED_" + id, false);
    }

    public static void markCardDismissed(int id) {
        SecurePrefs.putBoolean2(getContext(), "Mobsec", "PREF_PROMO_CARD_DISMISSED_" + id, true);
    }

    /**
     * Shows the activation promo card of the current state (109 trial, 110 activated): marks it
     * shown and lets the activation checker (event 2) put it up. Nothing for other states or a
     * dismissed card.
     */
    public static void showPromoCard() {
        int id = LicenseActivationChecker.getActivationState();
        if (id != -1 && !isCardDismissed(id)) {
            markPromoCardShown(id);
            ApplicationManager.getInstance().notifyEvent(2, LicenseActivationChecker.getInstance(), 5000);
        }
    }

    /**
     * When the current state has a promo card that was not shown yet, schedules LicenseAlarmReceiver
     * to show it a day later.
     */
    public static void schedulePromoIfPending() {
        int id = LicenseActivationChecker.getActivationState();
        if (id == -1 || isPromoCardShown(id)) {
            return;
        }
        Context context = getContext();
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, LicenseAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm);
    }

    /** A scheduled licence job ran (GCM task tag or job id): do the pending licence work. */
    public static void handleJobAction(int action) {
        LogHelper.log("REGISTRATION", 1, "Licence job " + action);
        LicenseHelper.checkPendingTasks();
    }

    /**
     * True on the free (FDN) edition, the one whose cards offer the free extension (the
     * callers' "isFreeVariant").
     */
    public static boolean isSubscriptionExpired() {
        return FeatureFlags.isFdn();
    }

    /** Set once the licence status was synced with the server. */
    public static boolean isStoredFlagSet() {
        return SecurePrefs.getBoolean2(getContext(), "Mobsec", "PREF_LICENSE_STATUS_SYNCED", false);
    }

    public static void setStoredFlag(boolean synced) {
        SecurePrefs.putBoolean2(getContext(), "Mobsec", "PREF_LICENSE_STATUS_SYNCED", synced);
    }

    /** Uploads the device location, with reverse geocoding when geocode is set. */
    public static void sendLocationToServer(boolean geocode) {
        new Thread(new LocationUploader(geocode)).start();
    }

    /** Name of the first Google account on the device, null if none. */
    public static String getGoogleAccountName() {
        try {
            Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
            LogHelper.logException("REGISTRATION", 5, "getGoogleAccountName", e);
        }
        return null;
    }
    /**
     * File the invoice photo is saved to: ScrCaptureImage's SaveInvoiceImageTask writes
     * temp_invoice.webp in the app's files directory, and the insurance screens read it there.
     */
    public static String getInvoicePath() {
        return getContext().getFilesDir() + java.io.File.separator + "temp_invoice.webp";
    }

    /** An IMEI is 15 digits whose last one is the Luhn check digit of the first 14. */
    public static boolean isValidImei(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int digit = imei.charAt(i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** True when the permissions the registration needs (READ_PHONE_STATE) are all granted. */
    public static boolean isFeatureEnabled() {
        return PermissionUtil.hasAllPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Text for a failed licence request: the server's own description for error types 1 and 2,
     * else the generic failure text of the request type (LicenseMessages.getFailureMessage), as
     * SmsResponseHandler does for notifications.
     */
    public static String getLicenseStatusMessage(Context context, RegistrationError error, int requestType) {
        if (error != null && (error.getType() == 1 || error.getType() == 2)
                && !TextUtils.isEmpty(error.getDescription())) {
            return error.getDescription();
        }
        return LicenseMessages.getFailureMessage(requestType);
    }

    /** Shows getLicenseStatusMessage in the registration error dialog, which closes the screen. */
    public static void showLicenseStatus(FragmentActivity activity, RegistrationError error, int requestType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RegistrationDialogs.showErrorMessage(activity, -1, getLicenseStatusMessage(activity, error, requestType));
    }

    /**
     * Name of a subscription option from its validity in days (SchemeDetails.getPriceAmount):
     * whole months of 30 days, or days below a month. The scheme kind does not change the wording.
     */
    public static String formatSubscriptionValue(int schemeKind, int validityDays) {
        if (validityDays <= 0) {
            return null;
        }
        Resources res = getContext().getResources();
        if (validityDays >= 30) {
            int months = validityDays / 30;
            return res.getQuantityString(LicenseTimeResIds.phone_unit_month, months, months);
        }
        return res.getQuantityString(LicenseTimeResIds.day, validityDays, validityDays);
    }

    /** Name of a premium/renewal option from its validity in days; see formatSubscriptionValue. */
    public static String getRenewalStatusMessage(int schemeKind, int validityDays) {
        return formatSubscriptionValue(schemeKind, validityDays);
    }

    /** Opens the free-extension screen (GetFreeExtensionFragment in BaseActionBarActivity). */
    public static Intent createFragmentIntent(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent(activity, BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", GetFreeExtensionFragment.class.getName());
        return intent;
    }

    /**
     * True once the user name was changed successfully (EmailUpdateListener saves
     * PREF_USERNAME_UPDATED and locks the field); the user details screen then keeps it locked.
     */
    public static boolean needsUsernameUpdate() {
        return SecurePrefs.getBoolean2(getContext(), "Mobsec", "PREF_USERNAME_UPDATED", false);
    }

    /** Position of an insurance state in ins_state_list, -1 if absent. */
    public static int indexOfState(String state) {
        if (state == null) {
            return -1;
        }
        String[] states = getContext().getResources().getStringArray(StringResourceIds.ins_state_list);
        for (int i = 0; i < states.length; i++) {
            if (states[i].equalsIgnoreCase(state.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cities of an insurance state: insurance_city_list holds, in state order, the per-state
     * insurance_city_* arrays. Null for an unknown state.
     */
    public static String[] getCitiesForState(String state) {
        int index = indexOfState(state);
        if (index < 0) {
            return null;
        }
        Resources res = getContext().getResources();
        TypedArray cityLists = res.obtainTypedArray(StringResourceIds.insurance_city_list);
        try {
            int resId = index < cityLists.length() ? cityLists.getResourceId(index, 0) : 0;
            return resId == 0 ? null : res.getStringArray(resId);
        } finally {
            cityLists.recycle();
        }
    }

    /** Position of a city in its state's city list, -1 if absent. */
    public static int indexOfCity(String state, String city) {
        String[] cities = getCitiesForState(state);
        if (cities == null || city == null) {
            return -1;
        }
        for (int i = 0; i < cities.length; i++) {
            if (cities[i].equalsIgnoreCase(city.trim())) {
                return i;
            }
        }
        return -1;
    }
}
