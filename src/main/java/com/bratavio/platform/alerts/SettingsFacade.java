package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.ui.SettingsHelper;

/**
 * Entry point of the feature screens to the general settings: the app PIN and its one-time
 * password, the PIN prompt screen (ScrEnterPasswordHome with EnterPasswordFragment) and its extra
 * keys, the per-feature notification switches, statistics sharing, intruder capture, and the
 * session state that decides when protected screens ask for the PIN again (the count of started
 * activities, "PIN entered in this session" and "prompt allowed on resume").
 * <p>
 * The stored values live in GeneralSettings and SettingsUtils; this class only routes to them.
 */
public class SettingsFacade {

    /** Set once the PIN was entered (or set) in this session; cleared when the last screen stops. */
    private static volatile boolean passwordEntered;

    private SettingsFacade() {
    }

    // ------------------------------------------------------------------------------------------
    // The app PIN
    // ------------------------------------------------------------------------------------------

    /** True when an app PIN is set. */
    public static boolean isLockEnabled() {
        return GeneralSettings.hasPassword();
    }

    /** True when the given text is the app PIN. */
    public static boolean matchesPin(String pin) {
        return pin != null && SettingsUtils.matchesStoredPin(pin);
    }

    /** True when the given text is the stored one-time password. */
    public static boolean matchesOneTimePassword(String oneTimePassword) {
        return oneTimePassword != null && SettingsUtils.matchesOneTimePassword(oneTimePassword);
    }

    /** Stores a new app PIN. */
    public static void setPassword(String pin) {
        GeneralSettings.setPassword(pin);
    }

    /** The app PIN (null when none is set). */
    public static String getPassword() {
        return SettingsUtils.getPassword();
    }

    /** The maximum length of the PIN and of the one-time password. */
    public static int getSecretCodeMaxLength() {
        return SettingsUtils.getSecretCodeMaxLength();
    }

    /** The stored one-time password (null when none). */
    public static String getOneTimePassword() {
        return SettingsUtils.getOneTimePassword();
    }

    /**
     * True when the PIN was changed behind the app's back (reported as corrupted); the analytics
     * event is sent, and the reset notification shown when asked.
     */
    public static boolean isPinCorrupted(boolean showNotification) {
        return SettingsUtils.checkPinCorrupted(showNotification);
    }

    // ------------------------------------------------------------------------------------------
    // Session state of the PIN prompt
    // ------------------------------------------------------------------------------------------

    /** True once the PIN was entered in this session. */
    public static boolean isPasswordEntered() {
        return passwordEntered;
    }

    public static void setPasswordEntered(boolean entered) {
        passwordEntered = entered;
    }

    /** Whether a protected screen may prompt for the PIN when it resumes. */
    public static boolean getAltFlag() {
        return SettingsUtils.featureEnabled;
    }

    public static void setAltFlag(boolean promptAllowed) {
        SettingsUtils.featureEnabled = promptAllowed;
    }

    /** The number of started activities. */
    public static int getCounter() {
        return SettingsUtils.sessionCounter;
    }

    /** Counts an activity stop (true) or start (false). */
    public static synchronized void changeCounter(boolean stopped) {
        if (stopped) {
            SettingsUtils.sessionCounter--;
        } else {
            SettingsUtils.sessionCounter++;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Screens
    // ------------------------------------------------------------------------------------------

    /** The PIN prompt screen; null when no PIN is set (callers then go on without asking). */
    public static Intent createLaunchIntent(Context context) {
        return createRestrictedIntent(context, false);
    }

    public static Intent getPasswordPromptIntent(Context context) {
        return SettingsHelper.createPasswordIntent(context);
    }

    /** The screen that sets or changes the PIN. */
    public static Intent createSettingsScreenIntent(Context context) {
        return SettingsHelper.createSettingsFragmentIntent(context);
    }

    /**
     * The PIN prompt when a PIN is set. Without a PIN: the screen that sets one when
     * setPinIfMissing, else null (the caller goes on without asking).
     */
    public static Intent createRestrictedIntent(Context context, boolean setPinIfMissing) {
        if (GeneralSettings.hasPassword()) {
            return SettingsHelper.createPasswordIntent(context);
        }
        return setPinIfMissing ? SettingsHelper.createSettingsFragmentIntent(context) : null;
    }

    /** Extra keys read by EnterPasswordFragment from the prompt's intent. */
    public static String getScreenTitleKey() {
        return "SCREEN_TITLE";
    }

    public static String getTitleExtraKey() {
        return "SCREEN_TITLE";
    }

    public static String getNextIntentKey() {
        return "NEXT_INTENT";
    }

    public static String getDoIntruderCaptureKey() {
        return "DO_INTRUDER_CAPTURE";
    }

    public static String getPasswordFailAttemptKey() {
        return "PASSWORD_FAIL_ATTEMPT";
    }

    public static String getIntruderCaptureBundleKey() {
        return "INTRUDER_CAPTURE_BUNDLE";
    }

    // ------------------------------------------------------------------------------------------
    // Switches
    // ------------------------------------------------------------------------------------------

    /** Notifications of the feature allowed: the global switch and the feature's own switch on. */
    public static boolean isIndexSet(int featureId) {
        return SettingsUtils.isOptionAllowed(featureId);
    }

    /** The feature's own notification switch. */
    public static boolean isNotificationEnabled(int featureId) {
        return SettingsUtils.isOptionEnabled(featureId);
    }

    /** The global notification switch. */
    public static boolean isAllNotificationSettingEnabled() {
        return GeneralSettings.isAllNotificationSettingEnabled();
    }

    /** Sharing of anonymous application statistics. */
    public static boolean isApplicationStatisticsEnabled() {
        return GeneralSettings.isApplicationStatisticsEnabled();
    }

    public static void setApplicationStatisticsEnabled(boolean enabled) {
        GeneralSettings.setApplicationStatisticsEnabled(enabled);
    }

    /** Intruder image capture on wrong PIN entries. */
    public static boolean isIntruderCaptureEnabled() {
        return GeneralSettings.isAutoImageCaptureEnabled();
    }

    /**
     * At app start: offers the intruder promo card while the intruder capture permissions are
     * missing.
     */
    public static void showIntruderScreen() {
        GalleryIntruderUtil.addIntruderPromoCard();
    }

    /** The quick-settings notification (feature 31) is on. */
    public static boolean isCaptureEnabled() {
        return GeneralSettings.isQuickSettingsNotificationEnabled();
    }

    // ------------------------------------------------------------------------------------------
    // Support details
    // ------------------------------------------------------------------------------------------

    /** The support phone numbers. */
    public static String[] getSupportContactNumbers() {
        return SettingsUtils.getSupportContactNumbers();
    }

    /** The support hours text. */
    public static String getSupportHoursText() {
        return SettingsUtils.getSupportHoursText();
    }
}
