/*
 * Runs the call and SMS blocker from static methods. Blocker switches live in SecurePrefs under
 * "CallBlockSettings". The three setters for those switches also patch CallBlockerSdk's live
 * config, while loadSettings builds a fresh config from the prefs. The migrate methods copy legacy
 * JSON settings files into prefs or into the SDK's rule store, and they delete each file only
 * after a pass with no exception. Card timing keeps absolute target times in "Mobsec" prefs and
 * schedules jobs with fixed id and request code pairs, 676 and 678, which the cancel methods
 * rebuild. Rejected or international calls raise dialog broadcasts or notifications, and every
 * notification is gated on SettingsFacade.isIndexSet(7).
 */
package com.bratavio.platform.callblockui.ui;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.common.StringUtil;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.callblockui.CallBlockResIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment;
import com.bratavio.platform.callblockui.ui.receivers.SpamSmsAlarmReceiver;
import com.bratavio.platform.settings2.SettingsFiles;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.services.SpamSmsGcmTaskService;
import com.bratavio.platform.services.SpamSmsJobService;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SpamRule;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CallBlockManager {
    /**
     * Holds the last value passed to setCardState. It stays -1 until the first call, and only
     * getCardState reads it here.
     */
    private static int cardState = -1;
    /**
     * A shared, mutable static list. No method in this class reads or writes it, so any rules on
     * its order or ownership belong to its callers.
     */
    public static ArrayList<SmsContent> entries = new ArrayList<SmsContent>();
    /**
     * Read by onCallRejected. While it is true, a rejected call is only logged and no dialog or
     * notification is raised. Nothing in this class sets it.
     */
    public static boolean dialogShowing = false;
    /**
     * Read by onInternationalCallDetected. While it is true, the international dialog is not shown
     * even when the do-not-show preference is false.
     */
    public static boolean dialogSuppressed = false;
    /**
     * The legacy settings file names are resolved once through ResourceUtils when the class is
     * initialized. The migrate methods then reuse them both to read each file and to remove it.
     */
    private static final String seriesFile = ResourceUtils.getString(SettingsFiles.BLOCKED_SERIES_SETTINGS_FILENAME);
    private static final String blackListFile = ResourceUtils.getString(SettingsFiles.BLACKLIST_SETTINGS_FILENAME);
    private static final String smsSettingsFile = ResourceUtils.getString(SettingsFiles.ANTISPAM_SETTINGS_FILENAME);
    private static final String callSettingsFile = ResourceUtils.getString(SettingsFiles.CALL_BLOCKER_SETTINGS_FILENAME);

    /**
     * Reads the call block settings from preferences and returns them as a CallBlockConfig
     *
     * @return CallBlockConfig
     */
    public static CallBlockConfig loadSettings(Context context) {
        // Builds a new config instead of editing CallBlockerSdk.getConfig(), so the result
        // reflects only the stored prefs. Each field gets its value from the getter on its own
        // line, and the pairing follows those lines rather than the names. For example,
        // seriesBlockEnabled comes from the WAP/push SMS pref and contactMonitorEnabled comes from
        // blockSeries.
        CallBlockConfig callBlockConfig = new CallBlockConfig();
        callBlockConfig.contactCleanupEnabled = isCallBlockEnabled(context);
        callBlockConfig.seriesBlockEnabled = isBlockSmsFromWapAndPush(context);
        callBlockConfig.internationalCheckEnabled = isInternationalCallRejectionEnabled(context);
        callBlockConfig.callLogCleanupEnabled = isBlockCallsFromNonContacts(context);
        callBlockConfig.internationalBlockEnabled = isBlockSmsFromNonNumericNum(context);
        callBlockConfig.contactMonitorEnabled = isBlockSeries(context);
        callBlockConfig.rejectCallsEnabled = isCallRejectionEnabled(context);
        callBlockConfig.countryCheckEnabled = isBlockSmsFromContacts(context);
        return callBlockConfig;
    }

    /**
     * This method reads if call block is enabled or not
     */
    public static boolean isCallBlockEnabled(Context aContext) {
        // An unset key falls back to its CallBlockResIds resource default. A fresh install
        // therefore follows the resources until a setter or a migration stores a value.
        return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "enableCallBlock",
                ResourceUtils.getBoolean(CallBlockResIds.enableCallBlock));
    }

    /**
     * This method returns whether calls from non-contacts are to be blocked or not
     */
    public static boolean isBlockCallsFromNonContacts(Context aContext) {
        return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "blockCallsFromNonContacts",
                ResourceUtils.getBoolean(CallBlockResIds.blockCallsFromNonContacts));
    }

    /**
     * This method sets whether call rejection to be enabled or not
     */
    public static void setCallRejectionEnabled(Context aContext, boolean value) {
        // The pref is written before the SDK is touched, so loadSettings sees the new value even
        // if the SDK step fails. The SDK step edits the object returned by getConfig and hands it
        // back, which leaves that config's other fields as they were.
        SecurePrefs.putBoolean(aContext, "CallBlockSettings", "callRejectionEnabled", value);
        CallBlockConfig config = CallBlockerSdk.getConfig();
        config.rejectCallsEnabled = value;
        CallBlockerSdk.reconfigure(aContext, config);
    }

    /**
     * This method reads whether call rejection to be enabled or not
     */
    public static boolean isCallRejectionEnabled(Context aContext) {
        return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "callRejectionEnabled",
                ResourceUtils.getBoolean(CallBlockResIds.callRejectionEnabled));
    }

    /**
     * Follows the same pattern as setCallRejectionEnabled for the international switch: store the
     * pref, then set internationalCheckEnabled on the SDK's current config and reconfigure.
     * setInternationalCallBlockEnabled calls this after it toggles the feature.
     */
    public static void setInternationalCallRejectionEnabled(Context aContext, boolean value) {
        SecurePrefs.putBoolean(aContext, "CallBlockSettings", "internationalCallRejectionEnabled", value);
        CallBlockConfig config = CallBlockerSdk.getConfig();
        config.internationalCheckEnabled = value;
        CallBlockerSdk.reconfigure(aContext, config);
    }

    /**
     * Feeds internationalCheckEnabled in loadSettings, which is the same field that
     * setInternationalCallRejectionEnabled updates in the SDK.
     */
    public static boolean isInternationalCallRejectionEnabled(Context aContext) {
        return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "internationalCallRejectionEnabled",
                ResourceUtils.getBoolean(CallBlockResIds.internationalCallRejectionEnabled));
    }

    public static boolean isBlockSmsFromContacts(Context aContext) {
        // From Marshmallow on, an unset key defaults to false instead of the resource default; a
        // stored value is returned on every version. Example: on a Marshmallow device with nothing
        // stored and a resource default of true, this returns false.
        if (DeviceInfo.isMarshmallowOrLater()) {
            return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "blockSmsFromContacts", false);
        } else {
            return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "blockSmsFromContacts",
                    ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromContacts));
        }
    }

    /**
     * Writes the WAP/push pref and sets seriesBlockEnabled in the SDK. That is the same field
     * loadSettings fills from isBlockSmsFromWapAndPush, so both paths agree.
     */
    public static void setBlockSmsFromWapAndPush(Context aContext, boolean val) {
        SecurePrefs.putBoolean(aContext, "CallBlockSettings", "blockSmsFromWAPAndPush", val);
        CallBlockConfig config = CallBlockerSdk.getConfig();
        config.seriesBlockEnabled = val;
        CallBlockerSdk.reconfigure(aContext, config);
    }

    public static boolean isBlockSmsFromWapAndPush(Context aContext) {
        boolean rv = SecurePrefs.getBoolean(aContext, "CallBlockSettings", "blockSmsFromWAPAndPush",
                ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromWAPAndPush));
        return rv;
    }

    public static boolean isBlockSmsFromNonNumericNum(Context aContext) {
        return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "blockSmsFromNonNumericNum",
                ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromNonNumericNum));
    }

    /**
     * migrateCallSettingsToPrefs also writes this key, copying the legacy enableCallBlock value
     * into it. loadSettings maps it to contactMonitorEnabled.
     */
    public static boolean isBlockSeries(Context aContext) {
        return SecurePrefs.getBoolean(aContext, "CallBlockSettings", "blockSeries",
                ResourceUtils.getBoolean(CallBlockResIds.blockSeries));
    }

    /**
     * Toggles feature 35 and the ICB_GDIALOG flag. Unlike setInternationalCallBlockEnabled, it
     * leaves the internationalCallRejectionEnabled pref and the SDK config unchanged.
     */
    public static void setInternationalCallServiceEnabled(boolean val) {

        if (!val) {
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "enable : Call BLock Controller: International Call settings disabling service");
            // Disabling also clears what the feature put on screen: the dashboard card, through a
            // broadcast, and notifications 1002 and 1003. Those are the ids posted by
            // handleInternationalCall and showCountryChangeNotification.
            ApplicationManager.getInstance().disableFeature(35);

            removeIcbCard();

            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings removing notifications");
            // dismiss any notifications of global call block
            NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 1002);
            NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 1003);
        } else {
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "enable : Call BLock Controller: International Call settings enabling service");
            ApplicationManager.getInstance().enableFeature(35);

        }

        // Stores the enable value itself as the do-not-show flag. Turning the feature on therefore
        // stops onInternationalCallDetected from showing its dialog, and turning it off lets the
        // dialog appear again.
        setDoNotShowAgain(val);
    }

    /**
     * Sends an implicit broadcast with no extras. The card is removed only by whichever receiver
     * handles ACTION_REMOVE_ICB_CARD.
     */
    private static void removeIcbCard() {
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings removing cards");
        Intent icbCardRemoveIntent = new Intent();
        icbCardRemoveIntent.setAction("com.bratavio.platform.ACTION_REMOVE_ICB_CARD");
        ApplicationManager.getInstance().getContext().sendBroadcast(icbCardRemoveIntent);
    }

    /**
     * Writes to the "Mobsec" store, not "CallBlockSettings". isDoNotShowAgain reads the same key
     * with a default of false.
     */
    private static void setDoNotShowAgain(boolean val) {
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "Int Settings setDonotShowAgain " + val);
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "ICB_GDIALOG", val);
    }

    /**
     * Copies each entry of the legacy "blockedSeries" array into the SDK as a SpamRule, then
     * deletes the file. A missing file (null) does nothing. A file without the array is still
     * deleted.
     */
    public static void migrateSeriesToDb() {
        LogHelper.log("CALL_BLOCKER", 3, "Series copyOldPropertyFileToDb()");
        try {
            JSONObject props = SettingsStore.readSettings(seriesFile);
            if (props != null) {
                JSONArray arrList = props.optJSONArray("blockedSeries");
                if (arrList != null) {
                    int size = arrList.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject propsObj = arrList.getJSONObject(i);
                        ContentValues cntValues = new ContentValues();
                        String series = propsObj.optString("series", (String) null);
                        // blockValue is a bit field in which bit value 2 marks provider and bit
                        // value 1 marks partial. For example, 3 gives provider 1 and partial 1, 2
                        // gives provider 1 and partial 0, and the default 0 clears both.
                        int blockValue = propsObj.optInt("blockValue", 0);
                        cntValues.put("series", series);
                        cntValues.put("blockValue", blockValue);
                        // A missing "startsWith" key reads as false, and the rule is then built
                        // with startsWith false.
                        boolean startWith = propsObj.optBoolean("startsWith");
                        int _startWith = startWith ? 1 : 0;
                        boolean provider = ((blockValue & 2) == 2);
                        int _provider = provider ? 1 : 0;
                        boolean partial = ((blockValue & 1) == 1);
                        int _partial = partial ? 1 : 0;
                        cntValues.put("startsWith", _startWith);
                        long rowId = 0;
                        try {
                            // An insert failure for one entry is logged and the loop moves on.
                            // rowId stays 0, so the success log that follows shows 0 for that
                            // entry.
                            rowId = CallBlockerSdk.addSeries(new SpamRule(series, _provider, _partial, startWith));
                        } catch (Exception e) {
                            LogHelper.log("CALL_BLOCKER", 1, "Series insertion failed for  :::: " + series + ":" + startWith + ":" + blockValue);
                        }
                        LogHelper.log("CALL_BLOCKER", 1, "Series inserted successfully ..:" + rowId + " :::: " + series + ":" + startWith + ":" + blockValue + ":" + _provider + ":" + _partial);
                    }
                }
                // This line is reached only when the loop finishes. An exception from reading the
                // file or from getJSONObject jumps to the outer catch and keeps the file, so a
                // later call starts again from the first entry.
                SettingsStore.removeSetting(seriesFile);
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "Series copyOldPropertyFileToPrefs()", e);
        }
    }

    /**
     * Follows the same flow as migrateSeriesToDb for the "blackList" array. The SDK calls are not
     * wrapped per entry, though, so one failing insert ends the loop and leaves the file in place
     * for the next call.
     */
    public static void migrateBlackListToDb() {
        LogHelper.log("CALL_BLOCKER", 3, "Black list copyOldPropertyFileToDb()");
        try {
            JSONObject props = SettingsStore.readSettings(blackListFile);
            if (props != null) {
                JSONArray arrList = props.optJSONArray("blackList");
                if (arrList != null) {
                    int size = arrList.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject propsObj = arrList.getJSONObject(i);

                        String identifier = propsObj.optString("identifier", "");
                        int blockValue = propsObj.optInt("blockValue", 0);
                        // Uses the same bit layout as the series migration: 2 is provider and 1 is
                        // partial. Example: blockValue 1 gives provider false and partial true,
                        // passed on as 0 and 1.
                        boolean provider = ((blockValue & 2) == 2);
                        boolean partial = ((blockValue & 1) == 1);
                        int recordType = propsObj.optInt("type", 0);


                        // A type of 1 goes through blockByName. Every other value, including the
                        // default 0, goes through addUidBlackEntry.
                        long rowId = recordType == 1 ?
                                CallBlockerSdk.blockByName(identifier, provider ? 1 : 0, partial ? 1 : 0) : CallBlockerSdk.addUidBlackEntry(identifier, provider ? 1 : 0, partial ? 1 : 0);
                        LogHelper.log("CALL_BLOCKER", 1, "Black list inserted:" + rowId + " :::: " + identifier + ":" + provider + ":" + partial + ":" + recordType + ":" + blockValue);
                    }
                }
                // The file is deleted only after every entry has been handed to the SDK without an
                // exception.
                SettingsStore.removeSetting(blackListFile);
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "Black list copyOldPropertyFileToPrefs()", e);
        }
    }


    /**
     * Picks the job target by platform support: SpamSmsJobService where JobScheduler is supported,
     * otherwise SpamSmsGcmTaskService. scheduleAlarm and both cancel methods call this, so on a
     * given device the scheduled and cancelled requests name the same component.
     */
    private static ComponentName getSpamSmsComponent() {
        ComponentName serviceComponent;
        if (DeviceInfo.isJobSchedulerSupported()) {
            serviceComponent = new ComponentName(ApplicationManager.getAppContext(), SpamSmsJobService.class);
        } else {
            serviceComponent = new ComponentName(ApplicationManager.getAppContext(), SpamSmsGcmTaskService.class);
        }
        return serviceComponent;
    }

    /**
     * Returns at once. The init work runs on a new thread only when feature 4 is supported,
     * nothing here waits for it, and each call that passes the check starts another thread.
     */
    public static void onJobStarted() {
        LogHelper.log("CALL_BLOCKER", 3, "SmsController : onjobstarted called .. ");
        if (ApplicationManager.getInstance().isFeatureSupported(4)) {
            final Thread initThread = new Thread(new CallBlockInitRunner());
            initThread.start();
        }
    }

    // Delete spam card Handling
    private static void scheduleAlarm(int id, int requestCode, long delay, long startTime) {
        // Builds one JobRequest for both scheduling paths. id picks the job and requestCode picks
        // the PendingIntent from getSpamAlarmIntent; delay is relative, while startTime is the
        // absolute target. Callers pass matching pairs: 676/676 for the delete-spam card and
        // 678/678 for the block-number card.
        LogHelper.log("CALL_BLOCKER", 1, "Delete spam sms set schedule : " + startTime + " : " + delay);
        JobRequest builder = new JobRequest(id, getSpamSmsComponent());
        builder.setDelay(delay);
        builder.setAutoRetry(true);
        builder.setPriority(JobSchedulerCompat.PLATFORM_JOB_TYPE);
        builder.setEnabled(false);
        builder.setPersistent(false);
        builder.setFlags(0);
        builder.setStartTime(startTime);
        builder.setPendingIntent(getSpamAlarmIntent(requestCode));
        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), builder);

    }

    /**
     * Computes the next delete-spam target from DateTimeUtils, stores it and schedules job 676.
     * processDeleteSpamCardIfPending calls this after a target has passed, so the cycle repeats.
     */
    public static void processDeleteSpamSchedule() {

        LogHelper.log("CALL_BLOCKER", 3, "Processing next schedule of Delete Spam card");

        // triggerTime is a delay in milliseconds from now, and hiddenTime is the absolute time
        // that delay should land on. Both come from the same arguments.
        long triggerTime = DateTimeUtils.triggerLatencyMillis(7, 9, 0, 0);
        long hiddenTime = DateTimeUtils.triggerTimeMillis(7, 9, 0, 0);

        LogHelper.log("CALL_BLOCKER", 1, "Delete Spam card schedule at : Time :" + new Date(hiddenTime) + ",schedule for " + triggerTime);

        // if the latency is not positive, derive it from the scheduled time instead
        if (triggerTime <= 0) {
            // Example: a latency of 0 and a target 90,000 ms ahead of the current clock give a
            // delay of 90,000. A target already in the past gives a negative value, and the method
            // returns without storing or scheduling.
            triggerTime = hiddenTime - Calendar.getInstance().getTimeInMillis();
            if (triggerTime <= 0)
                return;
        }

        // The target is stored before scheduling, so processDeleteSpamCardIfPending can later
        // compare it against the clock even if the job never runs.
        SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", hiddenTime);
        scheduleAlarm(676, 676, triggerTime, hiddenTime);
    }

    //Block number dashboard handling

    public static void processBlockNumberSchedule() {

        LogHelper.log("CALL_BLOCKER", 3, "Processing next schedule of Block Number dashboard card");
        // 0 means no target has been stored yet, and it selects the first-run branch below.
        long hiddenTime = SecurePrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_SCHEDULE", 0L);

        long timeDiff = 0;
        long curTime = Calendar.getInstance().getTimeInMillis();
        // First run: choose a target, store it, and fall through to schedule a job for the
        // remaining time.
        if (hiddenTime == 0) {
            LogHelper.log("CALL_BLOCKER", 3, "Block Number card set for first time.");
            hiddenTime = DateTimeUtils.triggerTimeMillis(7, 9, 0, 0);
            timeDiff = hiddenTime - curTime;
            SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_SCHEDULE", hiddenTime);
        } else {
            // When the target has passed, card 87 is added at once and the method returns without
            // scheduling. The stored target is not changed here, so later calls keep taking this
            // branch.
            if (curTime > hiddenTime) {
                LogHelper.log("CALL_BLOCKER", 3, "Block Number card time is elapsed hence adding card.");
                DashboardCardManager.getInstance().addCard(BlockNumberCardFragment.class, 87);
                // This flag is set in "Mobsec" after the card is added. Nothing in this class
                // reads it.
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_ADDED", true);
                return;
            } else {
                timeDiff = hiddenTime - curTime;
            }
        }

        LogHelper.log("CALL_BLOCKER", 1, "Schedule Block Number card at: Time :" + new Date(hiddenTime) + ",schedule for " + timeDiff);
        // Example: a target 5,000 ms ahead gives timeDiff 5,000 and a job after that delay. A
        // target equal to now gives 0, and nothing is stored or scheduled.
        if (timeDiff <= 0) {
            return;
        } else {
            // Writes the same target again before scheduling; the first-run branch has already
            // stored it once.
            SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_SCHEDULE", hiddenTime);
            // Job id 678 with request code 678. cancelBlockNumberSchedule must use this same pair.
            scheduleAlarm(678, 678, timeDiff, hiddenTime);
        }
    }

    /**
     * Only delegates card removal to CallBlockUtil, with no scheduling or pref changes here.
     */
    public static void runSpamSmsTask() {
        CallBlockUtil.removeSpamSmsCard();
    }

    /**
     * Cancels both the job and the alarm PendingIntent. Unlike cancelSpamSmsAlarm, it leaves
     * PREF_BN_CARD_SCHEDULE stored, so processBlockNumberSchedule still sees the old target
     * afterwards.
     */
    public static void cancelBlockNumberSchedule() {
        LogHelper.log("CALL_BLOCKER", 3, "Removing block number card schedule");
        JobRequest request = new JobRequest(678, getSpamSmsComponent());
        // Must match the pair used in processBlockNumberSchedule: job 678 and request code 678.
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, getSpamAlarmIntent(678));

    }

    /**
     * Three cases, chosen by the stored delete-spam target: on first run it stores a target and
     * schedules a job. If the target has passed, it runs the job work now and plans the next
     * target. Otherwise it schedules a job for the remaining time.
     */
    public static void processDeleteSpamCardIfPending() {
        LogHelper.log("CALL_BLOCKER", 3, "Process Delete Spam card if pending....");
        long timeDiff = 0;
        long hiddenTime = SecurePrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", 0L);
        long curTime = Calendar.getInstance().getTimeInMillis();
        if (hiddenTime == 0) {
            LogHelper.log("CALL_BLOCKER", 3, "Delete Spam card set for first time.");
            hiddenTime = DateTimeUtils.triggerTimeMillis(7, 9, 0, 0);
            timeDiff = hiddenTime - curTime;
            SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", hiddenTime);
        } else {
            if (curTime > hiddenTime) {
                LogHelper.log("CALL_BLOCKER", 3, "Delete spam card time is elapsed hence adding card.");
                // Starts the init thread immediately and then schedules the next occurrence.
                // processDeleteSpamSchedule replaces the stored target, so the next call compares
                // against the new one.
                onJobStarted();
                processDeleteSpamSchedule();
                return;
            } else {
                timeDiff = hiddenTime - curTime;
            }
        }

        LogHelper.log("CALL_BLOCKER", 1, "Schedule Delete Spam card at: Time :" + new Date(hiddenTime) + ",schedule for " + timeDiff);
        if (timeDiff <= 0) {
            return;
        } else {
            // Unlike processBlockNumberSchedule, this path does not write the target again. The
            // first-run branch has already stored it, and the pending branch keeps the existing
            // one.
            scheduleAlarm(676, 676, timeDiff, hiddenTime);
        }
    }

    /**
     * Android matches PendingIntents by request code and Intent equality. Rebuilding this with the
     * same requestCode therefore yields a handle to the same alarm, which lets the cancel methods
     * reach what scheduleAlarm registered. Flags 0 return an existing PendingIntent unchanged.
     */
    private static PendingIntent getSpamAlarmIntent(int requestCode) {
        Intent intent = new Intent(ApplicationManager.getAppContext(), SpamSmsAlarmReceiver.class);
        return PendingIntent.getBroadcast(ApplicationManager.getAppContext(), requestCode, intent, 0);
    }


    /**
     * Builds the 676 PendingIntent inline, equivalent to getSpamAlarmIntent(676). It then resets
     * PREF_SPAM_SMS_SCHEDULE to 0, so the next processDeleteSpamCardIfPending takes the first-run
     * branch and picks a fresh target.
     */
    public static void cancelSpamSmsAlarm() {
        JobRequest request = new JobRequest(676, getSpamSmsComponent());
        Intent intent = new Intent(ApplicationManager.getAppContext(), SpamSmsAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationManager.getAppContext(), 676, intent, 0);
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, pendingIntent);
        LogHelper.log("CALL_BLOCKER", 1, "Cancel alarm task for spam sms:");
        SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_SPAM_SMS_SCHEDULE", 0L);

    }

    /**
     * Copies five legacy call-blocker switches into "CallBlockSettings", using the resource
     * default for any key missing from the file, then deletes the file. Any exception skips the
     * deletion, so the copy runs again on a later call.
     */
    public static void migrateCallSettingsToPrefs() {
        LogHelper.log("CALL_BLOCKER", 3, "CallBlockerSettings copyOldPropertyFileToPrefs()");
        try {
            JSONObject props = SettingsStore.readSettings(callSettingsFile);
            if (props != null) {
                boolean enableCallBlock = props.optBoolean("enableCallBlock",
                        ResourceUtils.getBoolean(CallBlockResIds.enableCallBlock));
                boolean blockContactsCalls = props.optBoolean("blockCallsFromNonContacts",
                        ResourceUtils.getBoolean(CallBlockResIds.blockCallsFromNonContacts));
                boolean notification = props.optBoolean("notificationsEnabled",
                        ResourceUtils.getBoolean(CallBlockResIds.notificationsEnabled));
                boolean callRejectEnable = props.optBoolean("callRejectionEnabled",
                        ResourceUtils.getBoolean(CallBlockResIds.callRejectionEnabled));
                boolean internationalCallRejectEnable = props.optBoolean("internationalCallRejectionEnabled",
                        ResourceUtils.getBoolean(CallBlockResIds.internationalCallRejectionEnabled));

                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "enableCallBlock", enableCallBlock);
                // blockSeries has no key of its own in the legacy file, so it takes the
                // enableCallBlock value.
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSeries", enableCallBlock);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockCallsFromNonContacts", blockContactsCalls);
                // migrateSmsSettingsToPrefs writes the same notificationsEnabled key from its own
                // file, so whichever migration runs last decides the value.
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "notificationsEnabled", notification);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "callRejectionEnabled", callRejectEnable);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "internationalCallRejectionEnabled", internationalCallRejectEnable);
                SettingsStore.removeSetting(callSettingsFile);

            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "CallBlockerSettings copyOldPropertyFileToPrefs()", e);
        }
    }

    /**
     * Returns a DashboardActionEntry typed as Object. Feature 5 decides which resource argument
     * carries the status text. When supported, the "on" text goes in the argument after -1; when
     * not, the "off" text goes in the argument before it. All other arguments are identical.
     */
    public static Object buildBlockNumberCard() {
        DashboardActionEntry blockNumberCardModel;
        if (ApplicationManager.getInstance().isFeatureSupported(5)) {
            int textResId = StringRes.lbl_block_number_status_on;
            blockNumberCardModel = DashboardEntry.createAction(8, StringRes.lbl_block_number_card_heading,
                    3, -1, textResId, null, CallBlockUtil.getCallBlockSettingsIntent(), false);
        } else {
            int textResId = StringRes.lbl_block_number_status_off;
            blockNumberCardModel = DashboardEntry.createAction(8, StringRes.lbl_block_number_card_heading,
                    3, textResId, -1, null, CallBlockUtil.getCallBlockSettingsIntent(), false);
        }
        // Permissions attached to the card through setLegacyLabels. The list is fixed and does not
        // depend on which permissions are granted.
        String[] labels = new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH};
        blockNumberCardModel.setLegacyLabels(labels);
        return blockNumberCardModel;
    }

    /**
     * On Marshmallow and later, the dialog is allowed only when no call-block permission is
     * denied, and a null result counts the same as an empty one. Earlier versions always allow it.
     */
    public static boolean isCallBlockDialogAllowed() {
        if (DeviceInfo.isMarshmallowOrLater()) {
            ArrayList<String> dPermissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), CallBlockUtil.getCallBlockPermissions());
            if (dPermissions == null || dPermissions.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public static void setCardState(int state) {
        cardState = state;
    }

    public static int getCardState() {
        return cardState;
    }


    /**
     * Handles a rejected call. Nothing happens beyond logging when number is null, when
     * dialogShowing is true, or when the number is an anti-theft allowed number or a private
     * contact. Any exception from those checks or from showing is caught and logged.
     */
    public static void onCallRejected(String number) {
        LogHelper.log("CALL_BLOCKER", 3, "eventNotify checkShowDialog - " + dialogShowing + ":" + number);
        try {
            if (number != null && !dialogShowing) {
                boolean isAntiTheft = AntitheftUtil.isAllowedNumber(number);
                boolean isPrivate = PrivacyProtectionUtil.isPrivateContact2(number);

                //Show dialog for all other calls
                if (!isAntiTheft && !isPrivate) {
                    LogHelper.log("CALL_BLOCKER", 1, "CAll REJECT event for " + number);

                    // Reached only for numbers that are neither anti-theft allowed nor private
                    // contacts.
                    showBlockedCallDialog(number);
                } else {
                    LogHelper.log("CALL_BLOCKER", 1, "eventNotify CALL_REJECTED dlg isAntitheftNumber=" + isAntiTheft);
                }

            } else {
                LogHelper.log("CALL_BLOCKER", 1, "eventNotify CALL_REJECTE   D number present");
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "eventNotify CALL_REJECTED exception ", e);
        }

    }

    /**
     * Chooses by lock state. When the keyguard is locked, a notification carrying the same dialog
     * intent is posted; otherwise the dialog broadcast is sent straight away. The notification
     * path can still show nothing if notifications are switched off.
     */
    private static void showBlockedCallDialog(String number) {
        Intent dialogIntent = buildBlockDialogIntent(number);

        if (UiUtils.isKeyguardLocked(ApplicationManager.getAppContext())) {
            LogHelper.log("CALL_BLOCKER", 3, "Screen is lockedddddddddd");
            showBlockNumberNotification(number);
        } else {
            LogHelper.log("CALL_BLOCKER", 3, "Screen is not lockedddddddddd");
            ApplicationManager.getInstance().getContext().sendBroadcast(dialogIntent);
        }

    }

    /**
     * Shared by the direct broadcast and the notification's content intent, so both deliver the
     * same extras: the number under "BLOCKNUMBER" and "CALL" under "BLOCKTYPE", wrapped in an
     * "EXTRA_FRAGMENT_ARGS" bundle.
     */
    private static Intent buildBlockDialogIntent(String number) {
        Intent dialogIntent = new Intent();

        dialogIntent.setAction("com.bratavio.platform.ACTION_BLOCK_NUMBERS_SHOW_DIALOG");
        Bundle bundle = new Bundle();
        bundle.putString("BLOCKNUMBER", number);
        bundle.putString("BLOCKTYPE", "CALL");
        dialogIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        return dialogIntent;
    }

    /**
     * Posts notification 1001 with no content intent. showBlockedSmsNotification uses the same id
     * 1001 with different text.
     */
    public static void showCallBlockedNotification() {

        if (!SettingsFacade.isIndexSet(7)) {
            LogHelper.log("CALL_BLOCKER", 3, "Call blocker -> notification not enabled,hence returning");
            return;
        }

        Context mContext = ApplicationManager.getInstance().getContext();
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        notificationBuilder.setNotificationId(1001);
        notificationBuilder.setContentIntent((PendingIntent) null);
        notificationBuilder.setText((CharSequence) ResourceUtils.getString(StringRes.msg_notify_int_call_blocked));
        notificationBuilder.setTitle(ResourceUtils.getString(StringRes.lbl_block_number_notification_heading));
        notificationBuilder.setTicker(ResourceUtils.getString(StringRes.msg_notify_int_call_blocked));
        LogHelper.log("CALL_BLOCKER", 3, "showInternationalGroupNotification exits notifying national call block : ");
        NotificationHelper.showNotificationWithCallback(mContext, notificationBuilder, NotificationType.INFORMATION);
    }

    /**
     * Posts notification 1002, which the international disable paths cancel. A blank name falls
     * back to the generic description; otherwise the name is formatted into the detail text. The
     * summary always uses the generic description.
     */
    public static void handleInternationalCall(String name) {
        LogHelper.log("CALL_BLOCKER", 3, "showInternationalGroupNotification enters : " + name);
        if (!SettingsFacade.isIndexSet(7)) {
            LogHelper.log("CALL_BLOCKER", 3, "International Call Controller country change-> notification not enabled,hence returning");
            return;
        }
        Context mContext = ApplicationManager.getInstance().getContext();
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        notificationBuilder.setNotificationId(1002);
        notificationBuilder.setContentIntent((PendingIntent) null);
        notificationBuilder.setTitle(ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_title));
        notificationBuilder.setTicker(ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_ticker));

        if (!StringUtil.isBlank(name)) {
            notificationBuilder.setText((CharSequence) ResourceUtils.getFormattedString(StringRes.msg_notify_int_call_blocked_detail_desc, new Object[]{name}));
        } else {
            notificationBuilder.setText((CharSequence) ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_desc));
        }
        notificationBuilder.setSubTitle(ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_title));
        notificationBuilder.setSummaryText((CharSequence) ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_desc));

        LogHelper.log("CALL_BLOCKER", 3, "showInternationalGroupNotification with name : notifying user");
        NotificationHelper.showNotificationWithCallback(mContext, notificationBuilder, NotificationType.INFORMATION);
    }


    /**
     * Builds two PendingIntents with request code 1004 and FLAG_CANCEL_CURRENT. They differ by
     * action, so Android keeps them apart, while a later call for another number cancels and
     * replaces both earlier ones. The notification id 1004 is reused in the same way.
     */
    private static void showBlockNumberNotification(String number) {

        if (!SettingsFacade.isIndexSet(7)) {
            LogHelper.log("CALL_BLOCKER", 3, "Call blocker -> notification not enabled,hence returning");
            return;
        }

        Context mContext = ApplicationManager.getInstance().getContext();
        Intent intent = buildBlockDialogIntent(number);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 1004, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationBuilder notificationBuilder = new NotificationBuilder();


        //Action to block a number.
        NotificationAction blockAction = new NotificationAction();
        blockAction.setTitle("Block");
        Intent blockIntent = new Intent("com.bratavio.platform.ACTION_BLOCK_NUMBER");
        Bundle bundle = new Bundle();
        bundle.putString("BLOCKNUMBER", number);
        blockIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        // The block action sends ACTION_BLOCK_NUMBER with the number in the same bundle layout as
        // the dialog intent, but without "BLOCKTYPE".
        PendingIntent blockNumberIntent = PendingIntent.getBroadcast(mContext, 1004, blockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        blockAction.setActionIntent(blockNumberIntent);
        notificationBuilder.addAction(blockAction);
        notificationBuilder.setNotificationId(1004);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setText((CharSequence) ("Block " + number + " to black list"));
        notificationBuilder.setTitle(ResourceUtils.getString(StringRes.lbl_block_number_notification_heading));
        notificationBuilder.setTicker("Block " + number);

        NotificationHelper.showNotification(mContext, notificationBuilder);

    }

    /**
     * Same layout and id 1001 as showCallBlockedNotification, but with the SMS message text and
     * the "AS" log tag.
     */
    public static void showBlockedSmsNotification() {
        LogHelper.log("AS", 1, "Showing notification for blocked sms ");
        if (!SettingsFacade.isIndexSet(7)) {
            LogHelper.log("AS", 3, "Call blocker -> notification not enabled,hence returning");
            return;
        }

        Context mContext = ApplicationManager.getInstance().getContext();
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        notificationBuilder.setNotificationId(1001);
        notificationBuilder.setContentIntent((PendingIntent) null);
        notificationBuilder.setText((CharSequence) ResourceUtils.getString(StringRes.msg_notify_int_sms_blocked));
        notificationBuilder.setTitle(ResourceUtils.getString(StringRes.lbl_block_number_notification_heading));
        notificationBuilder.setTicker(ResourceUtils.getString(StringRes.msg_notify_int_sms_blocked));
        NotificationHelper.showNotificationWithCallback(mContext, notificationBuilder, NotificationType.INFORMATION);
    }

    /**
     * The dialog is shown only when ICB_GDIALOG is false, dialogSuppressed is false, the trimmed
     * number is not empty and the number is not a private contact. number must be non-null, since
     * trim() is called on it and this method catches nothing.
     */
    public static void onInternationalCallDetected(String number) {
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "feature not disabled and is present - " + number);

        if (!isDoNotShowAgain()) {

            if (!dialogSuppressed) {
                boolean isPrivate = PrivacyProtectionUtil.isPrivateContact2(number);

                if (!(number.trim().equals("")) && !isPrivate) {

                    showInternationalDialog(number);

                }

            }

        }
    }

    /**
     * Sends the dialog broadcast with only the country name that CallBlockerSdk derives from the
     * number; the number itself is not put in the bundle. Exceptions, including from that lookup,
     * are logged and no dialog is sent.
     */
    private static void showInternationalDialog(String number) {

        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "International Call Service : show global dialog() for number: " + number);
        try {

            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "International Call Service : showDialog() : feature is not enabled & isPresent");

            Bundle bundle = new Bundle();

            Intent dialogIntent = new Intent();

            dialogIntent.setAction("com.bratavio.platform.ACTION_INTERNATIONAL_BLOCK_NUMBERS_SHOW_DIALOG");

            bundle.putString("CALLING_COUNTRY_NAME", CallBlockerSdk.getCountryName(number));
            dialogIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
            ApplicationManager.getInstance().getContext().sendBroadcast(dialogIntent);
        } catch (Exception e) {
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 5, "International Call Service : showDialog() : Exception " + e);
        }
    }


    /**
     * Becomes true once setDoNotShowAgain(true) has run, which happens whenever the international
     * feature is enabled. It is false by default.
     */
    private static boolean isDoNotShowAgain() {
        boolean doNotShow = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "ICB_GDIALOG", false);
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "International Call Service : is doNotShow dialog : " + doNotShow);
        return doNotShow;
    }

    /**
     * Posts notification 1003, which the international disable paths cancel, with type CARD
     * instead of the INFORMATION type the other notifications here use. A blank name selects the
     * generic description, as in handleInternationalCall.
     */
    public static void showCountryChangeNotification(String name) {

        if (!SettingsFacade.isIndexSet(7)) {
            LogHelper.log("CALL_BLOCKER", 3, "International Call Controller country change-> notification not enabled,hence returning");
            return;
        }
        Context mContext = ApplicationManager.getInstance().getContext();
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        notificationBuilder.setNotificationId(1003);
        notificationBuilder.setTitle(ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_title));
        notificationBuilder.setTicker(ResourceUtils.getString(StringRes.msg_notify_int_call_country_change_ticker));

        if (!StringUtil.isBlank(name)) {
            notificationBuilder.setText((CharSequence) ResourceUtils.getFormattedString(StringRes.msg_notify_int_call_country_change_detail_desc, new Object[]{name}));
        } else {
            notificationBuilder.setText((CharSequence) ResourceUtils.getString(StringRes.msg_notify_int_call_country_change_desc));
        }
        notificationBuilder.setSubTitle(ResourceUtils.getString(StringRes.msg_notify_int_call_blocked_title));
        notificationBuilder.setSummaryText((CharSequence) ResourceUtils.getString(StringRes.msg_notify_int_call_country_change_desc));
        notificationBuilder.setNumber(54);
        NotificationHelper.showNotificationWithCallback(mContext, notificationBuilder, NotificationType.CARD);

    }

    /**
     * Does the same feature, card and notification handling as setInternationalCallServiceEnabled,
     * and also stores internationalCallRejectionEnabled and pushes internationalCheckEnabled to
     * the SDK. Example: val false disables feature 35, clears notifications 1002 and 1003, sets
     * ICB_GDIALOG false and turns the SDK's international check off.
     */
    public static void setInternationalCallBlockEnabled(boolean val) {
        if (!val) {
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings disabling service");
            ApplicationManager.getInstance().disableFeature(35);
            removeIcbCard();
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings removing notifications");
            // dismiss any notifications of global call block
            NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 1002);
            NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 1003);
        } else {
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Call BLock Controller: International Call settings enabling service");
            ApplicationManager.getInstance().enableFeature(35);
        }

        setDoNotShowAgain(val);
        // Runs last, after the feature and flag changes, and uses the application context because
        // this method takes none.
        CallBlockManager.setInternationalCallRejectionEnabled(ApplicationManager.getAppContext(), val);

    }


    //Copy settings from property file to prefs - for anti spam
    public static void migrateSmsSettingsToPrefs() {
        // Copies four SMS switches and the notification switch from the legacy antispam file into
        // "CallBlockSettings", using resource defaults for missing keys, then deletes the file. An
        // exception anywhere skips the deletion.
        LogHelper.log("CALL_BLOCKER", 3, "CallBlockerSettings SMS copyOldPropertyFileToPrefs()");
        try {
            JSONObject props = SettingsStore.readSettings(smsSettingsFile);
            if (props != null) {
                boolean blockSmsFromContacts = props.optBoolean("blockSmsFromContacts",
                        ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromContacts));
                boolean blockSmsFromNonContacts = props.optBoolean("blockSmsFromNonContacts",
                        ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromNonContacts));
                boolean blockSmsFromNonNumericNum = props.optBoolean("blockSmsFromNonNumericNum",
                        ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromNonNumericNum));
                props.optBoolean("alertOnDeleteSms",
                        ResourceUtils.getBoolean(CallBlockResIds.alertOnDeleteSms));
                boolean notification = props.optBoolean("notification",
                        ResourceUtils.getBoolean(CallBlockResIds.notification));
                props.optBoolean("smsScanNotification",
                        ResourceUtils.getBoolean(CallBlockResIds.smsScanNotification));
                props.optBoolean("alertOnKitkat",
                        ResourceUtils.getBoolean(CallBlockResIds.alertOnKitkat));
                boolean blockSmsFromWAPAndPush = props.optBoolean("blockSmsFromWAPAndPush",
                        ResourceUtils.getBoolean(CallBlockResIds.blockSmsFromWAPAndPush));

                // The value stored here is what isBlockSmsFromContacts returns on every version;
                // the Marshmallow default of false applies only while the key is unset.
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromContacts", blockSmsFromContacts);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromNonContacts", blockSmsFromNonContacts);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromNonNumericNum", blockSmsFromNonNumericNum);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "blockSmsFromWAPAndPush", blockSmsFromWAPAndPush);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "CallBlockSettings", "notificationsEnabled", notification);
                SettingsStore.removeSetting(smsSettingsFile);

            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "CallBlockerSettings SMS copyOldPropertyFileToPrefs()", e);
        }
    }

    /**
     * Uses the same loop shape as migrateSeriesToDb for the "blockKeywordList" array, except that
     * the file name is resolved on each call. A missing "blockKeyword" passes null to addKeyword.
     * A failure there is logged, and the loop continues.
     */
    public static void migrateBlockKeywordsToDb() {
        final String BLOCK_KEYWORD_LIST = "blockKeywordList";
        final String BLOCK_KEYWORD = "blockKeyword";
        String keywordFile = ResourceUtils.getString(SettingsFiles.PRIVACY_PROTECTION_SETTINGS_FILENAME);
        LogHelper.log("CALL_BLOCKER", 3, "Block Keywords copyOldPropertyFileToDb()");
        try {
            JSONObject props = SettingsStore.readSettings(keywordFile);
            if (props != null) {
                JSONArray arrList = props.optJSONArray(BLOCK_KEYWORD_LIST);
                if (arrList != null) {
                    int size = arrList.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject propsObj = arrList.getJSONObject(i);
                        ContentValues cntValues = new ContentValues();
                        String series = propsObj.optString(BLOCK_KEYWORD, (String) null);
                        cntValues.put("keywords", series);
                        long rowId = 0;
                        try {
                            rowId = CallBlockerSdk.addKeyword(series);
                        } catch (Exception e) {
                            LogHelper.log("CALL_BLOCKER", 1, "Failed to add keyword :::: " + series);
                        }
                        LogHelper.log("CALL_BLOCKER", 1, "Keyword inserted successfully ..:" + rowId + " :::: " + series);
                    }
                }
                // The file is deleted only after the whole array has been walked. An outer
                // exception keeps the file, so the next call starts over.
                SettingsStore.removeSetting(keywordFile);
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "Series copyOldPropertyFileToPrefs()", e);
        }
    }
}
