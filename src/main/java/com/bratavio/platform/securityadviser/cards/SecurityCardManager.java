/*
 * Judges a fixed range of device settings, ids 0 up to getCardCount() minus one, as secure or
 * insecure, and turns those verdicts into dashboard card data, settings intents, direct setting
 * changes and counts. isCardSecure gives every verdict. The list builders, the counter and the
 * change checks all loop over it, and most of them skip id 9 when isDeviceEncrypted reports false.
 * storeSecuritySettings saves a boolean snapshot that isSettingChanged and isSettingChangedForCard
 * later compare against, so a snapshot must exist before those reads mean anything. Feature 21 is
 * the shared on/off state: handleSecurityOffCardEvent sets it, and the add methods, the Wi-Fi
 * notification and the visibility checks read it. Jobs 601 and 602 are scheduled and cancelled
 * with matching id and component, and the end time saved under KEY_SA_END_TIME lets
 * checkPendingAlarmEvents rebuild job 601.
 */
package com.bratavio.platform.securityadviser.cards;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bratavio.lib.apps.util.BluetoothUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.MobileDataHelper;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.securityadviser.DefaultSettings;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.receivers.BluetoothStateReceiver;
import com.bratavio.platform.securityadviser.receivers.SecurityAdvisorAlarmEventReceiver;
import com.bratavio.platform.securityadviser.services.SecurityAdviserGcmTaskService;
import com.bratavio.platform.securityadviser.services.SecurityAdviserJobSchedulerService;
import com.bratavio.platform.securityadviser.ui.cards.AdviserOffCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Has only static members. The one piece of in-memory state is the Bluetooth receiver reference;
 * everything else lives in secure preferences, feature flags held by ApplicationManager, or
 * scheduled jobs.
 */
public class SecurityCardManager {

    private static final String TAG = "SECURITY ADVISER";

    /**
     * Holds the receiver while it is registered and null otherwise. The null check in
     * registerBluetoothReceiver prevents a second registration, and unregisterBluetoothReceiver
     * clears the field so a later register call creates a fresh receiver.
     */
    private static BluetoothStateReceiver bluetoothReceiver;
    /**
     * Registers the Bluetooth state receiver if it is not registered yet.
     */
    public static void registerBluetoothReceiver() {

        // Only the first call after start, or after an unregister, registers anything; repeated
        // calls do nothing, so callers need not track whether registration already happened.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateReceiver();
            // The filter admits only ACTION_STATE_CHANGED broadcasts, so the receiver sees
            // Bluetooth on/off transitions and no other adapter events.
            IntentFilter intentFilter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registers on the context held by ApplicationManager; unregisterBluetoothReceiver
            // takes its context from the same place, so the receiver is removed where it was
            // added.
            ApplicationManager.getInstance().getContext().registerReceiver(bluetoothReceiver,intentFilter);
        }
    }

    /**
     * Unregisters the Bluetooth receiver if required.
     */
    public static void unregisterBluetoothReceiver() {
        // The null check keeps unregisterReceiver from being called for a receiver that was never
        // registered, which Android rejects with IllegalArgumentException.
        if (bluetoothReceiver != null) {
            ApplicationManager.getInstance().getContext()
                    .unregisterReceiver(bluetoothReceiver);
        }
        // Reset on every call, so the next registerBluetoothReceiver call always builds and
        // registers a new instance.
        bluetoothReceiver = null;
    }

    /**
     * Same effect as unregisterBluetoothReceiver; it only delegates to it.
     */
    public static void stopBluetoothReceiver() {
        unregisterBluetoothReceiver();
    }
    /**
     * Returns SecurityAdviser Off Card visibility.
     *
     * @return boolean value denoting card's visibility
     */
    public static boolean isSecurityOffCardVisible() {
        // Visibility is just the feature-21 flag that handleSecurityOffCardEvent switches;
        // hasSecurityOffCard makes the identical call.
        return ApplicationManager.getInstance().isFeatureSupported(21);
    }
    /**
     * Handles SA ON/OFF card event.
     *
     * @param isSAOn Status of SA ON/OFF, if true switch ON feature else OFF feature
     * @param cardType not used
     */
    public static void handleSecurityOffCardEvent(boolean isSAOn, int cardType) {

        // When true: enable feature 21, drop dashboard card 9 and cancel job 601. When false:
        // schedule job 601 first, remove the insecure-setting cards, and only then disable feature
        // 21. cardType is never read.
        if (isSAOn) {
            ApplicationManager.getInstance().enableFeature(21);

            LogHelper.log(TAG, 1,
                    "Event received to remove Security Advisor Off card");

            // Card id 9 is the id addSecurityOffCard uses for AdviserOffCard, so this removes that
            // card.
            DashboardCardManager.getInstance().removeCard(9);

            // Cancels job 601, the same id processPromoCardEvent schedules. The end time stored
            // under KEY_SA_END_TIME is not cleared by this path.
            cancelPromoCardEvent();

        } else {
            // Runs while feature 21 is still enabled. The flag is turned off only after the job is
            // scheduled and the cards are removed.
            processPromoCardEvent();
            removeInsecureSettingsCard();

            ApplicationManager.getInstance().disableFeature(21);
        }
        // Both branches end here, passing the Security Adviser menu item to notifyEvent together
        // with the fixed values 39 and 98.
        ApplicationManager.getInstance().notifyEvent(
                39, SecurityAdviserUtil.getSecurityAdviserMenuItem(), 98);
    }

    /**
     * Removes All Security Adviser non secured Card.
     */
    public static void removeInsecureSettingsCard() {

        LogHelper.log(TAG, 3,
                "Event received to remove Security Advisor insecure settings card");

        // Removes the six dashboard card ids 59, 64, 10, 60, 61 and 62 in turn.
        // handleSecurityOffCardEvent calls this when the adviser is switched off.
        DashboardCardManager.getInstance().removeCard(59);
        DashboardCardManager.getInstance().removeCard(64);
        DashboardCardManager.getInstance().removeCard(10);
        DashboardCardManager.getInstance().removeCard(60);
        DashboardCardManager.getInstance().removeCard(61);
        DashboardCardManager.getInstance().removeCard(62);

    }
    /**
     * Checks whether Security Advisor off card has been added or not.
     *
     * @return true if Security Advisor off card has been added else false
     */
    public static boolean hasSecurityOffCard() {
        // Same feature-21 check as isSecurityOffCardVisible, so the two methods give the same
        // answer.
        return ApplicationManager.getInstance().isFeatureSupported(21);
    }

    /**
     * Builds the card for a setting in its secure state: a title and the secure-state message,
     * with no button text. Ids 0 to 9 each map to their own pair of strings. Any other id matches
     * no case, and the method returns null.
     */
    public static CardInfo createSecurityCard(int id) {
        CardInfo cardInfo = null;

        // Each case passes its own number as the first CardInfo argument, keeping the card number
        // equal to the setting id used by isCardSecure and getSettingsIntent.
        switch (id) {
            case 0: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        0,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_screen_lock),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_screen_lock_info_secure));
                break;
            }
            case 1: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        1,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_usb_debugging),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_usb_debugging_info_secure));
                break;
            }

            case 2: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        2,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_unknown_app_resources),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_unknown_app_resources_info_secure));
                break;
            }

            case 3: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        3,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_wifi),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_wifi_info_secure));
                break;
            }

            case 4: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        4,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_bluetooth),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_bluetooth_info_secure));
                break;
            }

            case 5: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        5,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_account_sync),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_accounts_sync_info_secure));
                break;
            }

            case 6: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        6,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_hotspot_tethering),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_hotspot_teathering_info_secure));
                break;
            }

            case 7: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        7,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_virus_protection),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_virus_protection_info_secure));
                break;
            }

            case 8: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        8,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_antitheft),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_antitheft_info_secure));
                break;
            }
            case 9: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        9,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_encryption),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_encryption_info_secure));
                break;
            }

        }
        return cardInfo;
    }

    /**
     * Creates an insecure Security Adviser card with a fix button.
     *
     * @param id Id for Card which we want to show
     * @return created card
     */
    public static CardInfo createSecurityCardWithButton(int id) {

        // Starts as null, and ids outside 0 to 9 leave it null, as in createSecurityCard. Here
        // each card also gets the shared sa_list_btn label as a fourth argument, and the message
        // strings without the _secure suffix.
        CardInfo cardInfo = null;
        switch (id) {
            case 0: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        0,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_screen_lock),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_screen_lock_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }
            case 1: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        1,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_usb_debugging),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_usb_debugging_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 2: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        2,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_unknown_app_resources),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_unknown_app_resources_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 3: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        3,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_wifi),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_wifi_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 4: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        4,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_bluetooth),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_bluetooth_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 5: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        5,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_account_sync),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_accounts_sync_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 6: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        6,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_hotspot_tethering),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_hotspot_teathering_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 7: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        7,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_virus_protection),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_virus_protection_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 8: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        8,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_antitheft),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_antitheft_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

            case 9: {

                // Title and Message Stored in a Resource File.
                cardInfo = new CardInfo(
                        9,
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_title_sa_encryption),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_msg_sa_encryption_info),
                        ResourceUtils
                                .getString(SecurityAdviserStrings.sa_list_btn));
                break;
            }

        }
        return cardInfo;
    }

    /**
     * Populates secure settings object.
     *
     * @return list of cards for settings that are currently secure
     */
    public static List<CardInfo> getSecureSettingCards() {
        // A fresh list on each call. It is empty when no included setting is currently secure.
        List<CardInfo> secureSettingObjList = new ArrayList<>();
        // An id above 9 never reaches createSecurityCard in this loop, because isCardSecure
        // returns false for unknown ids.
        for (int settingId = 0; settingId < getCardCount(); ++settingId) {

            // Skip encryption if it is not supported.
            if (settingId == 9
                    && !SystemSettingsHelper
                    .isDeviceEncrypted(ApplicationManager.getAppContext())) {
                // Id 9 is dropped when isDeviceEncrypted is false, although isCardSecure(9) itself
                // reads isStorageEncryptionActive. In that case id 9 appears in neither card list
                // and is not counted by countInsecureSettings.
                continue;
            }
            // Example: with Bluetooth off, isCardSecure(4) is true and the secure Bluetooth card
            // is added. With Bluetooth on, that id goes into getInsecureSettingCards instead.
            if (isCardSecure(settingId)) {
                CardInfo securitySetting = createSecurityCard(settingId);
                secureSettingObjList.add(securitySetting);
            }
        }
        return secureSettingObjList;
    }

    /**
     * Populates insecure settings list.
     *
     * @return Returns list of settings which are
     * currently set insecure on device
     */
    public static List<CardInfo> getInsecureSettingCards() {

        // Blocks the calling thread for 50 ms before any setting is read. An interruption is only
        // logged, and the method goes on to build the list.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            LogHelper.logException(TAG, 5,
                    "Exception in getInsecureSettingObject", e1);
        }
        List<CardInfo> insecureSettingsObjList = new ArrayList<>();
        // Same loop and id-9 skip as getSecureSettingCards with the test inverted. For an
        // unchanged device state, each included id lands in exactly one of the two lists.
        for (int settingId = 0; settingId < getCardCount(); ++settingId) {

            // Skip encryption if it is not supported.
            if (settingId == 9
                    && !SystemSettingsHelper
                    .isDeviceEncrypted(ApplicationManager.getAppContext())) {
                continue;
            }
            // isCardSecure treats unknown ids as insecure, and createSecurityCardWithButton
            // returns null for them. getCardCount() must therefore stay at 10 or less for this
            // list to hold only cards.
            if (!isCardSecure(settingId)) {
                LogHelper.log(TAG, 1, "Insecure Setting Object Added "
                        + settingId);

                CardInfo securitySetting = createSecurityCardWithButton(settingId);
                insecureSettingsObjList.add(securitySetting);

            }
        }
        return insecureSettingsObjList;
    }

    /**
     * Returns count for number of security parameters.
     *
     * @return integer for batchsize
     */
    public static int getCardCount() {

        // Every loop over setting ids uses this bound, and storeSecuritySettings sizes its
        // snapshot array from it.
        return DefaultSettings.batchSize;
    }


    /**
     * Checks whether wifi is secure or not.
     *
     * @return boolean value of wifi security status
     */
    public static boolean isWifiSecure() {
        LogHelper.log(TAG, 3,
                "getWiFiSecureState1"
                        + WifiHelper.isWifiConnected(ApplicationManager.getAppContext()));
        // With no Wi-Fi connection there is nothing to judge, so the result is secure. When
        // connected, the verdict is whatever isCurrentNetworkConfigured reports for the current
        // network.
        if (WifiHelper.isWifiConnected(ApplicationManager.getAppContext())) {
            return WifiHelper.isCurrentNetworkConfigured(ApplicationManager.getAppContext());
        } else {
            return true;
        }
    }

    /**
     * Returns intent specific to setting name
     *
     * @param i Id of the setting card
     * @return Intent to specific system setting screen
     */
    public static Intent getSettingsIntent(int i) {
        // Starts as an empty Intent. Ids that change the setting directly replace it with null. An
        // id not listed in the switch returns this empty Intent rather than null, so callers must
        // check for null and cannot treat every non-null result as a real screen.
        Intent intent = new Intent();
        switch (i) {
            // Wi-Fi is not opened in settings but switched off on the spot, with a toast. The null
            // result tells the caller there is no screen to start.
            case 3:
                WifiHelper
                        .setWifiEnabled2(ApplicationManager.getAppContext(), false);
                UiUtils.makeToast(
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_toast_sa_wifi),
                        Toast.LENGTH_LONG);
                intent = null;
                break;

            case 1:
                // From API 11 the developer settings screen is used. Older versions fall back to
                // the application settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                }
                else {
                    intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                }
                UiUtils.makeToast(
                        ResourceUtils
                                .getString(SecurityAdviserStrings.phone_toast_sa_usb_debugging),
                        Toast.LENGTH_LONG);

                break;

            case 5:
                // This forces sync off: if sync is already off, it stays off.
                MobileDataHelper.setMasterSyncEnabled(false);
                // Unlike the Wi-Fi and Bluetooth cases, no toast is shown here.
                intent = null;
                break;

            case 4:
                // Bluetooth is switched off directly and a toast follows. If the adapter was on,
                // the change also raises the ACTION_STATE_CHANGED broadcast that the registered
                // receiver listens for.
                BluetoothUtils.setBluetoothEnabled(false);
                UiUtils.makeToast(ResourceUtils
                        .getString(SecurityAdviserStrings.phone_toast_sa_bluetooth),
                        Toast.LENGTH_LONG);
                intent = null;
                break;

            case 2:
                // From API 11 the security settings screen is opened, otherwise the application
                // settings screen, the same version split as case 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                } else {
                    intent = new Intent(
                            Settings.ACTION_APPLICATION_SETTINGS);
                }
                UiUtils.makeToast(ResourceUtils
                                .getString(SecurityAdviserStrings.phone_toast_sa_unknown_app_resources),
                        Toast.LENGTH_LONG);
                break;

            case 0:
                // Names one activity of the system settings package explicitly. If a device lacks
                // that activity, the failure happens when the caller starts the intent, not here.
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.ChooseLockGeneric"));
                UiUtils.makeToast(ResourceUtils
                                .getString(SecurityAdviserStrings.phone_toast_sa_screen_lock),
                        Toast.LENGTH_LONG);
                break;

            case 6:
                // Lenovo devices use their own tethering settings package.
                if (DeviceInfo.getManufacturer().equalsIgnoreCase("lenovo")) {
                    intent.setClassName("com.lenovo.android.settings.tether",
                            "com.lenovo.android.settings.tether.TetherSettings");
                } else {
                    // Every manufacturer other than the one matched above gets the stock
                    // TetherSettings activity of the system settings package.
                    intent.setClassName("com.android.settings",
                            "com.android.settings.TetherSettings");
                }
                UiUtils.makeToast(ResourceUtils
                                .getString(SecurityAdviserStrings.phone_toast_sa_hotspot_tethering),
                        Toast.LENGTH_LONG);
                break;

            case 9:
                // The toast is shown before the component is set; the order has no effect on the
                // returned Intent.
                UiUtils.makeToast(ResourceUtils
                                .getString(SecurityAdviserStrings.phone_toast_sa_encryption),
                        Toast.LENGTH_LONG);
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$CryptKeeperSettingsActivity"));
                break;

            case 7:
                // Ids 7 and 8 return null with no side effect and no toast.
                intent = null;
                break;
            case 8:
                intent = null;
                break;
        }
        return intent;
    }

    /**
     * Returns secure status for individual settings
     *
     * @param i setting id
     * @return secure state of setting.
     */
    public static boolean isCardSecure(int i) {
        // Starts as secure. For ids 1, 2, 4, 5 and 6, only a detected risky state flips the result
        // to false. Ids 0, 3, 7, 8 and 9 take the helper's answer directly. The default case makes
        // any id outside 0 to 9 insecure.
        boolean b = true;
        switch (i) {
            case 3:
                b = isWifiSecure();
                break;

            case 1:
                if (SystemSettingsHelper
                        .isAdbEnabled(ApplicationManager.getAppContext())) {
                    b = false;
                }
                break;

            case 2:
                if (SystemSettingsHelper
                        .isInstallFromUnknownSourcesEnabled(ApplicationManager.getAppContext())) {
                    b = false;
                }
                break;

            case 0:
                b = DeviceInfo.isPinLockActive2(ApplicationManager.getAppContext());
                break;

            case 4:
                // Being switched on is enough to count as insecure; nothing else about the adapter
                // is checked here.
                if (BluetoothUtils.isBluetoothEnabled()) {
                    b = false;
                }
                break;

            case 5:
                // Master sync being on likewise makes id 5 insecure. Case 5 of getSettingsIntent
                // is the one that turns it off.
                if (MobileDataHelper.isMasterSyncEnabled()) {
                    b = false;
                }
                break;

            case 6:
                if (SystemSettingsHelper
                        .isTetheringActive(ApplicationManager.getAppContext())) {
                    b = false;
                }
                break;

            case 8:
                // Id 8 is secure exactly when feature 3 is supported, read through
                // isWifiCardShown.
                b = isWifiCardShown();
                break;

            case 7:
                b = isVirusProtectionEnabled();
                break;

            case 9:
                // Uses isStorageEncryptionActive, a different helper from the isDeviceEncrypted
                // check that the loops use to decide whether id 9 is considered at all.
                b = SystemSettingsHelper.isStorageEncryptionActive(ApplicationManager.getAppContext());
                break;

            default:
                b = false;
                break;

        }
        return b;
    }

    /**
     * Returns setting name string for setting id
     *
     * @param id Id of setting card
     * @return String name of setting
     */
    public static String getSettingName(int id) {
        // Maps the same ids 0 to 9 as isCardSecure to display strings. Any other id yields an
        // empty string rather than null, so callers such as the log line in
        // isSettingChangedForCard never receive null.
        String settingName;

        switch (id) {
            case 3:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_wifi);
                break;

            case 4:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_bluetooth);
                break;

            case 2:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_unknown_app);
                break;

            case 1:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_usb_debugging);
                break;

            case 0:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_screen_lock);
                break;

            case 6:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_hotspot);
                break;

            case 5:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_Accont_sync);
                break;

            case 8:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_antitheft);
                break;

            case 7:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_virus_protection);
                break;

            case 9:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.sa_encryption);
                break;

            default:
                settingName = "";
                break;
        }
        return settingName;
    }

    /**
     * Returns ga setting name for setting id
     *
     * @param id of setting card
     * @return String name of setting
     */
    public static String getGaSettingName(int id) {
        // Same id mapping as getSettingName but reads the ga_ string resources; unknown ids again
        // give an empty string.
        String settingName;
        switch (id) {

            case 3:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_wifi);
                break;

            case 4:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_bluetooth);
                break;

            case 2:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_unknown_app);
                break;

            case 1:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_usb_debugging);
                break;

            case 0:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_screen_lock);
                break;

            case 6:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_hotspot);
                break;

            case 5:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_Accont_sync);
                break;

            case 8:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_antitheft);
                break;

            case 7:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_virus_protection);
                break;

            case 9:
                settingName = ResourceUtils
                        .getString(SecurityAdviserStrings.ga_sa_encryption);
                break;

            default:
                settingName = "";
                break;
        }
        return settingName;
    }

    /**
     * Returns Antitheft Card Status
     *
     * @return boolean value of antitheft wifi status
     */
    public static boolean isWifiCardShown() {
        // Returns the feature-3 flag, which isCardSecure uses as the verdict for id 8.
        return ApplicationManager.getInstance().isFeatureSupported(3);
    }

    /**
     * Enables Wifi Antitheft
     */
    public static void enableWifi() {
        // Only sets the enabled state through AntitheftUtil. There is no password step and no
        // toast, unlike enableAccountsAntitheft.
        AntitheftUtil.setAtEnabledState(true);
    }

    /**
     * Enables Accounts synchronization Antitheft
     */
    public static void enableAccountsAntitheft(Context activity) {
        // The success toast appears only when launchOrRequestPassword returns true. A false result
        // ends the method with no message.
        boolean chkmsg = AntitheftUtil.launchOrRequestPassword(activity, true);
        if (chkmsg) {
            UiUtils.showSuccessToast(
                    SecurityAdviserStrings.phone_msg_sa_accounts_antitheft_enable,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns AntiVirus Protection status
     *
     * @return boolean value of AntiVirus Protection Status
     */
    public static boolean isVirusProtectionEnabled() {
        return ScanUtil.isAntiVirusProtectionEnabled2();
    }

    /**
     * Enables AntiVirus Protection
     */
    public static void enableVirusScan(Context activity) {
        // Enables protection, then reads the state back and shows the success toast only if the
        // read confirms it, so a request that did not take effect produces no toast.
        ScanUtil.setAntiVirusProtectionEnabled2(true, activity);
        boolean chkmsg = ScanUtil.isAntiVirusProtectionEnabled2();
        if (chkmsg) {
            UiUtils.showSuccessToast(
                    SecurityAdviserStrings.phone_msg_sa_accounts_scan_eabled,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Enables Set AntiVirus Active State.
     */
    public static void enableVirusProtection() {
        // Passes true to setAntiVirusEnabledIfActive, with no toast and no read-back, unlike
        // enableVirusScan.
        ScanUtil.setAntiVirusEnabledIfActive(true);// Enable AntiVirus
    }

    /**
     * stores last security settings in preferences
     */
    public static void storeSecuritySettings() {
        LogHelper.log(TAG, 3, "Store last security settings ");
        // One flag per id from 0 to getCardCount() minus one, indexed by id. This is the layout
        // isSettingChanged and isSettingChangedForCard index into.
        boolean[] currentSettingStatus = new boolean[getCardCount()];
        // Read once before the loop, so the whole snapshot uses a single skip state.
        boolean isEncryptionSkipped = AdviserSettings.isEncryptionCardSkipped();

        for (int i = 0; i < getCardCount(); ++i) {

            // When encryption is skipped. do not change skip flag.
            if (i == 9) {
                // When the encryption card is skipped, slot 9 is stored as true instead of the
                // live verdict. Unlike the list builders, this loop does not consult
                // isDeviceEncrypted, so slot 9 is always written.
                if (isEncryptionSkipped) {
                    currentSettingStatus[i] = true;
                } else {
                    currentSettingStatus[i] = isCardSecure(i);
                }
            } else {
                currentSettingStatus[i] = isCardSecure(i);
            }
        }

        // The array is passed whole to saveSettings. The change checks read their baseline back
        // through AdviserSettings.loadSettings.
        AdviserSettings.saveSettings(currentSettingStatus);

        LogHelper.log(TAG, 3,
                "Store last security settings success ");

    }

    /**
     * check the any setting is changed from the last collected batch
     *
     * @return true if any setting differs from the last collected batch
     */
    public static boolean isSettingChanged() {
        boolean returnval = false;
        LogHelper.log(TAG, 3, "begin : isSettingChanged ");
        // The stored array must hold at least getCardCount() entries, since every index up to that
        // bound may be read, so storeSecuritySettings has to have run first.
        boolean[] oldValue = AdviserSettings.loadSettings();

        for (int i = 0; i < getCardCount(); ++i) {

            // Skip encryption if it is not supported.
            if (i == 9
                    && !SystemSettingsHelper.isDeviceEncrypted(ApplicationManager.getAppContext())) {
                continue;
            }
            LogHelper.log(TAG, 1, "isSettingChanged " + i + " : "
                    + isCardSecure(i) + ":" + oldValue[i]);

            // Stops at the first differing id. Example: stored slot 1 is false and USB debugging
            // has since been turned off, so isCardSecure(1) is true and the method returns true at
            // i = 1 without checking later ids.
            if (isCardSecure(i) != oldValue[i]) {
                returnval = true;
                break;
            }
        }

        return returnval;
    }

    /**
     * check status of a card from last batch
     *
     * @param i card id
     * @return true if current status of card  is not same as last batch
     */
    public static boolean isSettingChangedForCard(int i) {
        boolean returnval;
        boolean[] oldValue = AdviserSettings.loadSettings();

        LogHelper.log(TAG, 3, "begin : isSettingChanged for card "
                + getSettingName(i));

        // Compares only slot i, with no id-9 skip, so id 9 is judged here even when
        // isSettingChanged would ignore it. i must be a valid index into the stored array.
        returnval = isCardSecure(i) != oldValue[i];

        return returnval;
    }

    /**
     * Re-registers a pending Security Adviser alarm event, or adds the off card
     * if its time has already passed.
     */
    public static void checkPendingAlarmEvents() {
        LogHelper.log(TAG, 3,
                " SecurityAdviserService : checkPendingAlarmEvents()");

        // Check whether still anything pending or not
        long endTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "KEY_SA_END_TIME", 0L);

        // A stored value of 0, the default when nothing was saved, means no pending event.
        // processPromoCardEvent writes this key, and this method never clears it.
        if (endTime > 0L) {
            LogHelper.log(TAG, 1,
                    "SecurityAdviserService : Found pending alarm event, register it again ");

            long r = Calendar.getInstance().getTimeInMillis();
            // Example: end time 10:00 and now 10:05 give r > endTime, so the card is added at
            // once. With now at 9:30, schedule is 1,800,000 ms and job 601 is rebuilt with that
            // delay.
            if (r > endTime) {
                LogHelper.log(TAG, 3,
                        "Adding card time is already over");
                addSecurityOffCard();
            } else {
                long schedule = endTime - r;
                LogHelper.log(TAG, 1, "Set alarm for : Time :"
                        + new Date(endTime) + ",schedule for " + schedule);
                // schedule is 0 only when now equals endTime exactly. In that case neither is the
                // card added nor a job scheduled.
                if (schedule > 0) {

                    // Same id, component and settings as in processPromoCardEvent, so this
                    // recreates that job, and cancelPromoCardEvent can cancel it the same way.
                    JobRequest jobRequest = new JobRequest(601, getSecurityJobComponent(ApplicationManager.getAppContext()));
                    jobRequest.setDelay(schedule);
                    jobRequest.setAutoRetry(true);
                    jobRequest.setPriority(JobSchedulerCompat.platformJobType);
                    jobRequest.setEnabled(false);
                    jobRequest.setPersistent(false);
                    jobRequest.setFlags(0);
                    jobRequest.setStartTime(endTime);
                    JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);
                }
            }
        }
    }

    /**
     * Shows notification for open wifi
     *
     * @param name text appended to the notification description
     */
    public static void showOpenWifiNotification(String name) {
        // Shown only when settings index 13 is set and feature 21 is on; otherwise the call does
        // nothing.
        if (SettingsFacade.isIndexSet(13)
                && hasSecurityOffCard()) {

            LogHelper.log(TAG, 3,
                    "Security Adviser : Show OpenWifi Notification ");

            NotificationBuilder nBuilder = new NotificationBuilder();
            // 6001 is both the notification id and the PendingIntent request code below.
            // cancelOpenWifiNotification cancels by the same id.
            nBuilder.setNotificationId(6001);
            // name is appended after a colon: a name of "Cafe" gives the description followed by "
            // : Cafe". The same text is set again as the summary.
            nBuilder.setText((CharSequence) ( ResourceUtils.getString(
                    SecurityAdviserStrings.sa_wifi_notif_desc)
                    + " : " + name));

            nBuilder.setTitle(ResourceUtils.getString(SecurityAdviserStrings.sa_wifi_notif_title));
            nBuilder.setTicker(ResourceUtils.getString(SecurityAdviserStrings.sa_wifi_notif_title));
            nBuilder.setSubTitle(ResourceUtils.getString(SecurityAdviserStrings.sa_wifi_notif_title));
            nBuilder.setSummaryText((CharSequence) (ResourceUtils.getString(SecurityAdviserStrings.sa_wifi_notif_desc)
                    + " : " + name));
            nBuilder.setOngoing(true);
            nBuilder.setNumber(10);

            // A tap sends a broadcast with ACTION_OPEN_WIFI_SETTING to
            // SecurityAdvisorAlarmEventReceiver rather than starting an activity directly.
            Intent i = new Intent(ApplicationManager.getInstance().getContext(), SecurityAdvisorAlarmEventReceiver.class);
            i.setAction("com.bratavio.platform.ui.sa.ACTION_OPEN_WIFI_SETTING");
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 6001 before
            // this one is created, so only the newest one stays live.
            PendingIntent intent = PendingIntent.getBroadcast(ApplicationManager
                    .getInstance().getContext(), 6001, i,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            nBuilder.setFlags(Notification.FLAG_AUTO_CANCEL);
            if (intent != null) {
                nBuilder.setContentIntent(intent);
            }
            NotificationHelper.showNotification(ApplicationManager.getInstance()
                    .getContext(), nBuilder);
        }
    }

    /**
     * Cancels show notification for open wifi
     */
    public static void cancelOpenWifiNotification() {
        // Cancels by id 6001, the id showOpenWifiNotification posts under.
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 6001);
    }

    /***
     * Schedules the job that shows the SA card after a configured delay.
     */
    public static void processPromoCardEvent() {
        LogHelper.log(TAG, 3, "processSecurityAdviserPromoCardEvent");

        // Both values come from the same four DefaultSettings fields. schedule is a delay in
        // milliseconds; endTime is an absolute time compared against the clock in milliseconds.
        long schedule = DateTimeUtils.triggerLatencyMillis(
                DefaultSettings.retryCount, DefaultSettings.maxHistory,
                DefaultSettings.flagDefault, DefaultSettings.resetCount);
        long endTime = DateTimeUtils.triggerTimeMillis(DefaultSettings.retryCount,
                DefaultSettings.maxHistory, DefaultSettings.flagDefault,
                DefaultSettings.resetCount);

        LogHelper.log(TAG, 1, "Set alarm for : Time :" + new Date(endTime)
                + ",schedule for " + schedule);

        // A non-positive delay is recomputed from endTime, and if that is still not in the future
        // the method returns before saving anything. Example: endTime one hour ahead gives
        // 3,600,000 ms. A past endTime returns early and leaves KEY_SA_END_TIME and job 601
        // untouched.
        if (schedule <= 0) {
            schedule = endTime - Calendar.getInstance().getTimeInMillis();
            if (schedule <= 0) {
                return;
            }
        }
        // Saved before scheduling, so checkPendingAlarmEvents can rebuild job 601 from this end
        // time.
        SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_SA_END_TIME", endTime);
        // Uses id 601 and the version-dependent component; cancelPromoCardEvent and
        // checkPendingAlarmEvents build their requests with the same pair.
        JobRequest jobRequest = new JobRequest(
                601,
                getSecurityJobComponent(ApplicationManager.getAppContext()));
        jobRequest.setDelay(schedule);
        jobRequest.setAutoRetry(true);
        jobRequest.setPriority(JobSchedulerCompat.platformJobType);
        jobRequest.setEnabled(false);
        jobRequest.setPersistent(false);
        jobRequest.setFlags(0);
        jobRequest.setStartTime(endTime);
        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);
    }

    /**
     * Cancels the set alarm
     */
    public static void cancelPromoCardEvent() {
        LogHelper.log(TAG, 3, "cancelSecurityAdviserPromoCardEvent");
        // Only the id and component are set, matching what processPromoCardEvent scheduled.
        // KEY_SA_END_TIME stays stored, so checkPendingAlarmEvents still sees the old end time.
        JobRequest jobRequest = new JobRequest(
                601,
                getSecurityJobComponent(ApplicationManager.getAppContext()));
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), jobRequest, null);
    }

    public static ComponentName getSecurityJobComponent(Context context) {
        // Below API 21 the GCM task service is used, and from API 21 the JobScheduler service,
        // since the platform JobScheduler exists only from Lollipop. Every schedule and cancel
        // call in this class goes through this method, so the components match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ComponentName(context, SecurityAdviserGcmTaskService.class);
        } else {
            return new ComponentName(context, SecurityAdviserJobSchedulerService.class);
        }
    }
    /***
     * To add Security card on dashboard
     */
    public static void addSecurityOffCard() {
        LogHelper.log(TAG, 3, "SecurityAdviser :add SA OFF Card");
        // The card is added only when feature 21 is off and the build info reports not enabled.
        // Card id 9 is the id handleSecurityOffCardEvent removes.
        if (!isSecurityOffCardVisible() && !ApplicationManager.getInstance().getBuildInfo().isEnabled()) {
            LogHelper.log(TAG, 1,
                    "Event received to add Security Advisor Card");
            DashboardCardManager.getInstance().addCard(
                    AdviserOffCard.class,
                    9);
            // Adding the card also schedules job 601 again through processPromoCardEvent, which
            // stores a fresh end time.
            processPromoCardEvent();
        }
    }

    /**
     * Schedules the job that shows the insecure settings card.
     */
    public static void scheduleInsecureSettingsCard() {
        LogHelper.log(TAG, 3, "processInsecureSettingCardEvent");
        // Pick the trigger day and hour from the configured defaults.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The trigger is startupDelay days ahead, at an hour chosen by comparing the current hour
        // with maxRetries and pollLimit, both used here as hours of the day.
        calendar.add(Calendar.DATE, DefaultSettings.startupDelay);
        int i = calendar.get(Calendar.HOUR_OF_DAY);
        // Example with maxRetries 9, pollLimit 18 and startupDelay 0: at hour 12 the trigger moves
        // to 18 today, and at hour 7 to 9 today. At hour 20, and also at exactly 9 or 18, the else
        // branch moves it to 9 the next day.
        if (i > DefaultSettings.maxRetries && i < DefaultSettings.pollLimit) {
            calendar.set(Calendar.HOUR_OF_DAY, DefaultSettings.pollLimit);
        } else if (i < DefaultSettings.maxRetries) {

            calendar.set(Calendar.HOUR_OF_DAY, DefaultSettings.maxRetries);
        } else {
            // Adds startupDelay + 1 days on top of the startupDelay days already added, so this
            // branch lands 2 × startupDelay + 1 days after today.
            calendar.add(Calendar.DATE, DefaultSettings.startupDelay + 1);
            calendar.set(Calendar.HOUR_OF_DAY, DefaultSettings.maxRetries);
        }
        // Minutes are set to startupDelay as well; seconds and milliseconds keep their current
        // values.
        calendar.set(Calendar.MINUTE, DefaultSettings.startupDelay);
        i = calendar.get(Calendar.HOUR_OF_DAY);
        long currentTime = calendar.getTimeInMillis();
        // offset is the wait in milliseconds. If the chosen time is not ahead of now, nothing is
        // scheduled.
        long offset = currentTime - System.currentTimeMillis();
        if (offset > 0) {
            LogHelper.log(TAG, 3,
                    "processInsecureSettingCardEvent Time :" + i + ":"
                            + offset);

            // Unlike job 601, no end time is saved for job 602, so checkPendingAlarmEvents does
            // not restore this one.
            JobRequest jobRequest = new JobRequest(
                    602,
                    getSecurityJobComponent(ApplicationManager.getAppContext()));
            jobRequest.setDelay(offset);
            // The deadline is offset plus timeoutMillis, so it always lies timeoutMillis after the
            // earliest start.
            long deadline = DefaultSettings.timeoutMillis + offset;
            LogHelper.log(TAG, 3,
                    "processInsecureSettingCardEvent Time :" + i + ":"
                            + offset + ":" + deadline);
            jobRequest.setDeadline(deadline);
            jobRequest.setAutoRetry(true);
            jobRequest.setPriority(JobSchedulerCompat.platformJobType);
            jobRequest.setEnabled(false);
            jobRequest.setPersistent(false);
            JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), jobRequest);

        }
    }

    /***
     * Cancels the scheduled insecure settings card job.
     */
    public static void cancelInsecureSettingsCard() {
        LogHelper
                .log(TAG, 3,
                        "cancelInsecuritySettingsCardEvent");
        // Job 602 is cancelled on every version, using the same component as scheduling.
        JobRequest jobRequest = new JobRequest(602,
                getSecurityJobComponent(ApplicationManager.getAppContext()));
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), jobRequest, null);
    }



    /**
     * Add insecure setting card into dashboard.
     **/
    public static void addInsecureSettingsCard() {
        LogHelper.log(TAG, 3,
                "SecurityAdviser :addInsecureSettingsCard");
        // Runs only while feature 21 is on, the reverse of addSecurityOffCard's condition, with
        // the same build-info check.
        if (isSecurityOffCardVisible() && !ApplicationManager.getInstance().getBuildInfo().isEnabled()) {
            LogHelper.log(TAG, 1,
                    "Event received to add Security Advisor Card");
            // Cards are added first, then settings are persisted, and then job 602 is scheduled
            // again for the next trigger time.
            SecurityAdviserMonitor.getInstance().checkAndAddCards();
            SecurityAdviserMonitor.getInstance().persistSettings();
            scheduleInsecureSettingsCard();
        }
    }

    /**
     * Creates settings intent.
     *
     * @return Intent for accessing system settings.
     */
    public static Intent createSystemSettingsIntent() {
        LogHelper.log(TAG, 3,
                "Showing system setting screen to disable mobile data.");
        Intent i = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context such as a
        // service or receiver.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Settings.ACTION_SETTINGS);

        return i;
    }

    /**
     * Counts the same ids getInsecureSettingCards would list, with the same id-9 skip, but without
     * the 50 ms pause or building any cards. Example: USB debugging and Bluetooth on, with
     * everything else secure, gives 2.
     */
    public static int countInsecureSettings() {
        int returnval = 0;
        for (int i = 0; i < getCardCount(); ++i) {

            // Skip encrypt if encryption is not supported.
            if (i == 9
                    && !SystemSettingsHelper.isDeviceEncrypted(ApplicationManager.getAppContext())) {
                continue;
            }
            if (!isCardSecure(i)) {
                ++returnval;
                LogHelper.log(TAG, 1, "count: " + returnval + " index : " + i);
            }
        }
        return returnval;
    }
}
