/*
 * Gathers static helpers for the call-blocking feature: runtime permission checks, the settings
 * screen intent, the block-number dashboard card, and wrappers around the call blocker SDK.
 * showSpamSmsCard and removeSpamSmsCard share dashboard card slot 78, and showSpamSmsCard refills
 * the static entry list held by CallBlockManager. The value-returning SDK wrappers first check
 * that the SDK is initialized and otherwise return a fixed fallback (-1 or false) without calling
 * it.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.cards.SpamCardFragment;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;

import java.util.ArrayList;

public class CallBlockUtil {
    /**
     * Below Marshmallow there are no runtime permissions, so access is reported as granted;
     * otherwise a null or empty denied list from PermissionUtil also counts as granted.
     */
    public static boolean arePermissionsGranted() {
        if (!DeviceInfo.isMarshmallowOrLater()) {
            return true;
        }
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), getCallBlockPermissions());
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            return true;
        }
        return false;
    }

    public static Intent getCallBlockSettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrCbSettings.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(268435456);
        intent.addFlags(536870912);
        return intent;
    }

    /**
     * Does nothing, not even analytics, until the SDK is initialized. The shared entries list is
     * created on first use, then cleared and refilled from the SDK's SMS messages, so it holds
     * only the latest snapshot.
     */
    public static void showSpamSmsCard() {
        int idLbl;
        if (CallBlockerSdk.isInitialized()) {
            if (CallBlockManager.entries == null) {
                CallBlockManager.entries = new ArrayList<>();
            }
            CallBlockManager.setCardState(-1);
            CallBlockManager.entries.clear();
            CallBlockManager.entries.addAll(CallBlockerSdk.getSmsMessages());
            int spamCount = CallBlockManager.entries.size();
            LogHelper.log("CALL_BLOCKER", 1, "Checking and displaying spam sms card :" + spamCount);
            // Only ten or more messages add the card. The analytics label buckets counts as 0-5,
            // 6-9 and 10 or more, so 7 messages send the till-10 label and add no card.
            if (spamCount >= 10) {
                DashboardCardManager.getInstance().addCard(SpamCardFragment.class, 78);
                idLbl = StringRes.analytics_spam_sms_more_than_10;
            } else {
                idLbl = spamCount <= 5 ? StringRes.analytics_spam_sms_till_5 : StringRes.analytics_spam_sms_till_10;
                LogHelper.log("CALL_BLOCKER", 1, "Spamsmscontroller : not enough sms to show card." + spamCount);
            }
            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", ResourceUtils.getString(idLbl), null);
        }
    }

    public static void removeSpamSmsCard() {
        LogHelper.log("CALL_BLOCKER", 1, "removing spam sms card :");
        DashboardCardManager.getInstance().removeCard(78);
    }

    public static Object createBlockNumberCard() {
        DashboardActionEntry cardEntry;
        // Both variants use state 3. When the feature is supported and blocking is on, the
        // status-on text goes in the subtitle slot; otherwise the status-off text goes in the info
        // slot.
        if (ApplicationManager.getInstance().isFeatureSupported(5) && CallBlockManager.isCallBlockEnabled(ApplicationManager.getAppContext())) {
            cardEntry = DashboardEntry.createAction(8, StringRes.lbl_block_number_card_heading, 3, -1, StringRes.lbl_block_number_status_on, null, getCallBlockSettingsIntent(), false);
        } else {
            cardEntry = DashboardEntry.createAction(8, StringRes.lbl_block_number_card_heading, 3, StringRes.lbl_block_number_status_off, -1, null, getCallBlockSettingsIntent(), false);
        }
        // These nine labels match the full pre-KitKat permission list from
        // getCallBlockPermissions.
        cardEntry.setLegacyLabels(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_WAP_PUSH"});
        return cardEntry;
    }

    public static boolean isCallBlockingEnabled() {
        return CallBlockManager.isCallBlockEnabled(ApplicationManager.getAppContext());
    }

    /**
     * Returns the SDK's result of adding blockedVal with the given type to its white list, or -1
     * when the SDK is not initialized.
     */
    public static long getLongSetting(String blockedVal, String type) {
        if (!CallBlockerSdk.isInitialized()) {
            return -1;
        }
        return CallBlockerSdk.addToWhiteList(blockedVal, type);
    }

    /**
     * Returns whether the SDK unblocked the single number passed in, or false when the SDK is not
     * initialized.
     */
    public static boolean hasPermission(String blockedVal) {
        if (CallBlockerSdk.isInitialized()) {
            return CallBlockerSdk.unblockNumbers(new String[]{blockedVal});
        }
        return false;
    }

    public static String[] getCallBlockPermissions() {
        // KitKat and later drop the four SMS and WAP push permissions, leaving five; older
        // releases need all nine.
        if (DeviceInfo.isKitKatOrLater()) {
            return new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
        }
        return new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_WAP_PUSH"};
    }

    public static boolean isNumberBlocked(String number) {
        if (!CallBlockerSdk.isInitialized()) {
            return false;
        }
        ListItem listItem = CallBlockerSdk.getBlockedNumber(number);
        // A number counts as blocked only if the SDK has an entry for it and that entry is enabled
        // or marked blocked.
        if (listItem == null || !(listItem.isEnabled() || listItem.isBlocked())) {
            return false;
        }
        return true;
    }
}
