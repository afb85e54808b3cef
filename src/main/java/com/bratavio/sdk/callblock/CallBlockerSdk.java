/*
 * A static facade over the call and SMS blocking stores: most public methods check that the SDK
 * has been initialized, turn blank or empty input into a sentinel result, and then pass the work
 * to the list, history, series, keyword, country and spam stores. The lifecycle runs in order:
 * initialize stores the context and creates the database, initializeWithConfig or reconfigure
 * applies a configuration, and reset or deinitialize undoes it. applyConfig turns each
 * configuration flag into starting or stopping the call observer and registering or unregistering
 * the phone state, SMS and WAP push receivers. All state lives in static fields shared by every
 * caller, and a null receiver field means that receiver is not registered.
 */
package com.bratavio.sdk.callblock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.sdk.blocker.antispam.AntiSpamFilter;
import com.bratavio.sdk.callblock.contacts.CallObserver;
import com.bratavio.sdk.callblock.contacts.PhoneStateReceiver;
import com.bratavio.sdk.callblock.dbprovider.PhoneNumberUtils2;
import com.bratavio.sdk.blocker.model.BlockerSettings;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.blocker.model.SmsRecord;
import com.bratavio.sdk.blocker.model.SpamRule;
import com.bratavio.sdk.blocker.model.TimedNumber;
import com.bratavio.sdk.callblocker.series.BlockedCallStore;
import com.bratavio.sdk.callblocker.series.BlockedSeriesManager;
import com.bratavio.sdk.callblocker.series.CallBlockDatabase;
import com.bratavio.sdk.callblocker.series.CallBlockList;
import com.bratavio.sdk.callblocker.series.CountryLookup;
import com.bratavio.sdk.blocker.antispam.BlockedSmsStore;
import com.bratavio.sdk.blocker.antispam.KeywordStore;
import com.bratavio.sdk.callblock.sms.receiver.SpamSmsReceiver;
import com.bratavio.sdk.callblock.sms.spam.SpamFilter;
import com.bratavio.sdk.callblocker.wappush.WapPushReceiver;

import java.util.ArrayList;

public class CallBlockerSdk {
    /**
     * Set by initialize and cleared by deinitialize. applyConfig, teardown, makeCall and log all
     * read it through getContext, so they depend on initialize having run.
     */
    private static Context appContext;
    /**
     * Guards nearly every public method: most throw IllegalArgumentException while this is false.
     * getLogEntries returns an empty list and log does nothing instead, and addUidBlackEntry and
     * blockByName do not read it.
     */
    private static boolean initialized = false;
    /**
     * Starts as a default configuration, so getConfig after initialize but before any
     * configuration is applied returns defaults. deinitialize restores a fresh default.
     */
    private static CallBlockConfig config = new CallBlockConfig();
    /**
     * Exists only while contact cleanup is enabled. applyConfig creates it once and reuses it on
     * later passes.
     */
    private static CallObserver callObserver = null;
    /**
     * Each receiver field is null when its receiver is not registered. applyConfig registers a
     * receiver only while its field is null, and both applyConfig and teardown null the field
     * after unregistering, which keeps repeated reconfigure calls from registering the same
     * receiver twice.
     */
    private static SpamSmsReceiver smsReceiver = null;
    private static PhoneStateReceiver phoneStateReceiver = null;
    private static WapPushReceiver wapPushReceiver = null;
    /**
     * Returned by getListener. reset and deinitialize clear it, but teardown alone does not.
     */
    private static CallBlockListener listener = null;

    /**
     * Stores the context, marks the SDK initialized and creates the database. It registers
     * nothing, so blocking starts only after initializeWithConfig or reconfigure. Calling it again
     * replaces the stored context and calls createDatabase again.
     */
    public static boolean initialize(Context contextRef) {
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Init sdk.");
        appContext = contextRef;
        initialized = true;
        CallBlockDatabase.createDatabase(contextRef);
        return true;
    }

    /**
     * Unlike reconfigure, this neither checks the initialized flag nor rejects a null
     * configuration. It applies the configuration with the context stored by initialize, so
     * initialize must run first for receiver registration to have a context.
     */
    public static boolean initializeWithConfig(CallBlockConfig configuration, CallBlockListener callBlockListener) {
        config = configuration;
        listener = callBlockListener;
        applyConfig(getContext());
        return true;
    }

    /**
     * Unregisters receivers and drops the listener but leaves the initialized flag, context,
     * configuration and database in place, so a later reconfigure works without another
     * initialize.
     */
    public static boolean reset() {
        teardown(getContext());
        listener = null;
        return true;
    }

    public static Context getContext() {
        return appContext;
    }

    public static CallBlockListener getListener() {
        return listener;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Replaces the whole configuration and reapplies it with the given context. Any flag turned
     * off since the last pass makes applyConfig unregister the matching receiver.
     */
    public static boolean reconfigure(Context contextRef, CallBlockConfig configuration) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("Call Block configurations null");
        }
        config = configuration;
        applyConfig(contextRef);
        return true;
    }

    public static CallBlockConfig getConfig() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return config;
    }

    /**
     * Order matters here: teardown and resetDatabase run while the stored context is still set,
     * and only then are the context and flag cleared. After that, every guarded method throws
     * until initialize runs again.
     */
    public static boolean deinitialize() {
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Deinit sdk.");
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized.");
        }
        teardown(getContext());
        CallBlockDatabase.resetDatabase(getContext());
        listener = null;
        appContext = null;
        initialized = false;
        config = new CallBlockConfig();
        return true;
    }

    // Registers or unregisters the observer and receivers according to the current configuration.
    private static void applyConfig(Context contextRef) {
        // Contact cleanup drives both the observer and the phone state receiver;
        // rejectCallsEnabled only chooses whether the observer is resumed or paused.
        if (config.contactCleanupEnabled) {
            if (callObserver == null) {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Block Observer.");
                callObserver = new CallObserver();
            }
            // start runs on every pass with cleanup enabled, including when the observer already
            // existed from an earlier pass.
            callObserver.start();
            if (config.rejectCallsEnabled) {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Rejection Enabled.");
                callObserver.onResume();
            } else {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Rejection Disabled.");
                if (callObserver != null) {
                    callObserver.onPause();
                }
            }
            if (phoneStateReceiver == null) {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Block Enabled.");
                IntentFilter callFilter = new IntentFilter();
                callFilter.addAction("android.intent.action.PHONE_STATE");
                callFilter.addAction("android.intent.action.PHONE_STATE_EXT");
                callFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
                callFilter.addAction("android.intent.action.DATE_CHANGED");
                phoneStateReceiver = new PhoneStateReceiver();
                // A very large priority makes this receiver be offered ordered broadcasts ahead of
                // lower-priority receivers. The SMS and WAP push filters use the same value.
                callFilter.setPriority(2147483641);
                contextRef.registerReceiver(phoneStateReceiver, callFilter);
            }
        } else {
            // The observer is paused before it is stopped, then dropped so the next enabling pass
            // builds a new one.
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Unregister Call rejection and Call block disabled.");
            if (callObserver != null) {
                callObserver.onPause();
                callObserver.stop();
                callObserver = null;
            }
            if (phoneStateReceiver != null) {
                contextRef.unregisterReceiver(phoneStateReceiver);
                phoneStateReceiver = null;
            }
        }
        // The SMS receiver is registered only when cleanup is enabled and DeviceInfo reports a
        // release before KitKat. On a later release this test is false whatever the configuration
        // says, so any registered SMS receiver is removed. For example, cleanup on with a KitKat
        // device takes the else branch.
        if (config.contactCleanupEnabled && !DeviceInfo.isKitKatOrLater()) {
            if (smsReceiver == null) {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Sms Block Enabled.");
                IntentFilter smsFilter = new IntentFilter();
                smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                smsReceiver = new SpamSmsReceiver();
                smsFilter.setPriority(2147483641);
                contextRef.registerReceiver(smsReceiver, smsFilter);
            }
        } else {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Disable sms component.");
            if (smsReceiver != null) {
                contextRef.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }
        // WAP push handling depends only on seriesBlockEnabled, independent of the contact cleanup
        // flag.
        if (config.seriesBlockEnabled) {
            if (wapPushReceiver == null) {
                wapPushReceiver = new WapPushReceiver();
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Wap Push Enabled.");
                IntentFilter wapPushFilter = new IntentFilter();
                wapPushFilter.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
                wapPushFilter.addAction("android.provider.Telephony.MMS_RECEIVED");
                // If the MIME type is rejected, the stack trace is printed and the filter is still
                // registered with only its two actions.
                try {
                    wapPushFilter.addDataType("application/vnd.wap.sic");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    e.printStackTrace();
                }
                wapPushFilter.setPriority(2147483641);
                contextRef.registerReceiver(wapPushReceiver, wapPushFilter);
            }
        } else {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Wap Push Disabled.");
            if (wapPushReceiver != null) {
                contextRef.unregisterReceiver(wapPushReceiver);
                wapPushReceiver = null;
            }
        }
        // Runs on each pass with the flag set, so reconfigure also refreshes the home country.
        // Turning the flag off clears nothing loaded before.
        if (config.internationalCheckEnabled) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Load country details.");
            loadCountryDetails();
        }
    }

    // Stops the observer and unregisters every receiver that is still registered.
    private static void teardown(Context contextRef) {
        // Whether onPause runs depends on the current configuration, not on how the observer was
        // last set by applyConfig.
        if (callObserver != null) {
            callObserver.stop();
            if (config.rejectCallsEnabled) {
                callObserver.onPause();
            }
        }
        // Each field is cleared whether or not an unregister happened, so the next applyConfig
        // registers fresh receivers.
        callObserver = null;
        if (phoneStateReceiver != null) {
            contextRef.unregisterReceiver(phoneStateReceiver);
        }
        phoneStateReceiver = null;
        if (smsReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; for the SMS receiver that case is only logged.
            try {
                contextRef.unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Sms not registered.");
            }
        }
        smsReceiver = null;
        if (wapPushReceiver != null) {
            contextRef.unregisterReceiver(wapPushReceiver);
        }
        wapPushReceiver = null;
    }

    /**
     * Delegates to CountryLookup.refreshHomeCountry; applyConfig calls it only when
     * internationalCheckEnabled is set.
     */
    private static void loadCountryDetails() {
        CountryLookup.refreshHomeCountry();
    }

    /**
     * Copies the named table of the given database through CallBlockDatabase, passing true as the
     * last argument. Before initialize it does nothing and reports nothing.
     */
    public static void log(DatabaseWrapper db, String tableName) {
        if (initialized) {
            CallBlockDatabase.getDatabase().copyTable(getContext(), db, tableName, true);
        }
    }

    /**
     * Returns an empty list instead of throwing when the SDK is not initialized.
     */
    public static ArrayList<BlockerSettings> getLogEntries() {
        if (!initialized) {
            return new ArrayList<>();
        }
        return BlockedCallStore.getAllHistory();
    }

    public static long addCallRecord(String name, String number, int matchType, int totalCount) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        // A blank number gives -1 without touching the list.
        if (StringUtils.isBlank(number)) {
            return -1L;
        }
        return CallBlockList.addBlackEntry(name, number, matchType, totalCount);
    }

    public static long addToWhiteList(String name, String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1L;
        }
        return CallBlockList.addToWhiteList(name, number);
    }

    public static ArrayList<ListItem> getBlockedNumbers() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return CallBlockList.listBlackEntries();
    }

    public static long addSmsRecord(String number, String msg, int msgType, int totalSms) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1L;
        }
        // Uses the same store method as addUidBlackEntry below, with msg in place of the empty
        // text and msgType and totalSms in the two integer positions.
        long lastRowId = CallBlockList.addUidBlackEntry(number, msg, msgType, totalSms);
        // isNotInContacts runs only after a positive row id and its result is not used. A zero or
        // negative row id is returned unchanged.
        if (lastRowId > 0) {
            CallBlockList.isNotInContacts(number);
        }
        return lastRowId;
    }

    public static ListItem getBlockedNumber(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        // Wraps the single number in a one-element array for the query. A blank number returns
        // null without querying.
        return CallBlockList.queryBlackEntry(new String[]{number});
    }

    /**
     * Hands the whole array to one store call, whereas removeFromBlackList removes entry by entry.
     */
    public static boolean unblockNumbers(String[] numbers) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (numbers == null || numbers.length == 0) {
            return false;
        }
        return CallBlockList.removeBlackByUids(numbers);
    }

    public static boolean removeFromBlackList(String[] numbers) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (numbers == null || numbers.length == 0) {
            return false;
        }
        // The store call sits on the right of a compound assignment, so it runs for every uid even
        // after an earlier success. The result is true if any removal reported true. For example,
        // with two uids where only the second is removed, false | true gives true.
        boolean removed = false;
        for (String uid : numbers) {
            removed |= CallBlockList.removeFromBlackList(uid);
        }
        return removed;
    }

    /**
     * Stores an empty number. A blank uid is logged and gives -1.
     */
    public static long addUidBlackEntry(String uid, int isCallBlock, int isSmsBlock) {
        // Like blockByName, this does not check the initialized flag. A blank uid is logged and
        // gives -1.
        if (StringUtils.isBlank(uid)) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Return null = ");
            return -1L;
        }
        return CallBlockList.addUidBlackEntry(uid, "", isCallBlock, isSmsBlock);
    }

    public static long blockByName(String number, int isCallBlock, int isSmsBlock) {
        if (StringUtils.isBlank(number)) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Return null = ");
            return -1L;
        }
        return CallBlockList.blockByName(number, isCallBlock, isSmsBlock);
    }

    public static int deleteSms(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1;
        }
        // -1 for a blank number, otherwise the value the store returns.
        return BlockedSmsStore.deleteSmsByAddress(number);
    }

    public static boolean makeCall(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return false;
        }
        // buildTelUri repeats the blank test, so the null branch below is a second guard behind
        // the check above.
        Uri dialableNumberUri = buildTelUri(number);
        if (dialableNumberUri == null) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "number uri null");
            return false;
        }
        // ACTION_CALL places the call rather than opening a dialer, so startActivity can throw,
        // for example without call permission. Any exception is logged at level 5 and gives false.
        Intent callIntent = new Intent("android.intent.action.CALL");
        callIntent.setData(dialableNumberUri);
        callIntent.addFlags(268435456);
        try {
            getContext().startActivity(callIntent);
            return true;
        } catch (Exception exception) {
            LogHelper.log("CALL_BLOCKER_SDK", 5, "Exception in make call: " + exception);
            return false;
        }
    }

    private static Uri buildTelUri(String rawNumber) {
        if (StringUtils.isBlank(rawNumber)) {
            return null;
        }
        // The number is encoded as the whole scheme-specific part, so '#' and '?' stay in it.
        return Uri.fromParts("tel", rawNumber, null);
    }

    public static boolean markHistoryRead(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return false;
        }
        // Both stores are updated before the result is combined. The SMS count is taken first, and
        // the call update is the left operand of the OR, so it always runs too. For example, two
        // calls marked and no SMS gives true.
        int smsCount = BlockedSmsStore.markAddressRead(number);
        return BlockedCallStore.markCallsRead(number) > 0 || smsCount > 0;
    }

    public static boolean isCallHistoryRead(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Phone number is not valid ");
            return false;
        }
        return BlockedCallStore.isRead(number);
    }

    /**
     * -1 for a blank number; otherwise the store's value is returned as is.
     */
    public static long getLatestTime(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return -1L;
        }
        return BlockedCallStore.getLatestTime(number);
    }

    public static boolean isSmsHistoryRead(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return false;
        }
        return BlockedSmsStore.isAddressRead(number);
    }

    public static boolean deleteSmsByTimestamp(String timeStamp) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(timeStamp)) {
            return false;
        }
        return BlockedSmsStore.deleteSmsByTimestamp(timeStamp);
    }

    public static boolean restoreSms(SmsContent sms) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (sms == null) {
            return false;
        }
        return AntiSpamFilter.restoreSms(sms);
    }

    /**
     * A blank number gives an empty list here, while getCallTimes gives null for the same input.
     */
    public static ArrayList<TimedNumber> getCallHistory(boolean flag, String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return new ArrayList<>();
        }
        return BlockedCallStore.getHistoryForContacts(flag, number);
    }

    public static String getMessageBody(String number, long time) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        // A zero or negative time counts as invalid and gives null, as does a blank number. The
        // dashed log line records the number and time being looked up.
        if (StringUtils.isBlank(number) || time <= 0L) {
            return null;
        }
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------------------" + number + "        " + time);
        return BlockedSmsStore.getMessageBody(number, time);
    }

    /**
     * Returns null, not an empty array, for a blank number, so callers must check for null.
     */
    public static long[] getCallTimes(boolean flag, String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        return BlockedCallStore.getCallTimes(flag, number);
    }

    public static boolean deleteCallHistory(String[] numbers) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (numbers == null || numbers.length == 0) {
            return false;
        }
        LogHelper.log("CALL_BLOCKER_SDK", 3, "Deleting call history for numbers ");
        return BlockedCallStore.deleteRecords(numbers);
    }

    public static boolean deleteSmsHistory(String[] numbers) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (numbers == null || numbers.length == 0) {
            return false;
        }
        boolean deletedAny = false;
        // Every number is processed even after a deletion succeeds, and the result is true when
        // any single address had rows deleted. For example, counts of 0 and 3 give true.
        for (int i = 0; i < numbers.length; i++) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "Deleting sms history for number =" + numbers[i]);
            int rows = BlockedSmsStore.deleteSmsByAddress(numbers[i]);
            if (rows > 0) {
                deletedAny = true;
            }
        }
        return deletedAny;
    }

    public static boolean removeAllHistory(String name, String number, int tag) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        // Proceeds when either the name or the number is non-blank; only both blank gives false.
        if (StringUtils.isBlank(number) && StringUtils.isBlank(name)) {
            return false;
        }
        return CallBlockList.removeAllHistory(name, number, tag);
    }

    public static long addSeries(SpamRule rule) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        // Only a null rule or a null pattern is rejected; an empty pattern is passed on to the
        // series manager.
        if (rule == null || rule.getPattern() == null) {
            return -1L;
        }
        return BlockedSeriesManager.addSeries(rule);
    }

    public static boolean removeSeries(String series, boolean isStart) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(series)) {
            return false;
        }
        return BlockedSeriesManager.removeSeries(series, isStart);
    }

    public static ArrayList<SpamRule> getAllSeries() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return BlockedSeriesManager.getAllSeries();
    }

    public static SpamRule getSpamRule(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        return BlockedSeriesManager.matchSeries(number);
    }

    public static long addKeyword(String keyword) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(keyword)) {
            return -1L;
        }
        return KeywordStore.addKeyword(keyword);
    }

    public static boolean removeKeyword(String keyword) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(keyword)) {
            return false;
        }
        // True only when the store reports at least one removed row; zero gives false.
        if (KeywordStore.removeKeyword(keyword) > 0) {
            return true;
        }
        return false;
    }

    public static ArrayList<String> getKeywords() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return KeywordStore.getKeywords();
    }

    public static boolean isKeywordStored(String keyword) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(keyword)) {
            return false;
        }
        return KeywordStore.isKeywordStored(keyword);
    }

    public static int getKeywordCount() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return KeywordStore.getKeywordCount();
    }

    public static String getCountryName(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }
        return CountryLookup.getCountryName(number);
    }

    /**
     * Looks the code up through PhoneNumberUtils2 rather than CountryLookup, which the other
     * country methods use. A blank code gives null.
     */
    public static SmsRecord getCountryByCode(String code) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return PhoneNumberUtils2.getCountryByCode(code);
    }

    public static String getHomeCountryName() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return CountryLookup.getHomeCountryName();
    }

    public static String getFloatingCountryName() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return CountryLookup.getFloatingCountryName();
    }

    /**
     * A blank number gives false without asking CountryLookup.
     */
    public static boolean isInternationalNumber(String number) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        if (StringUtils.isBlank(number)) {
            return false;
        }
        return CountryLookup.isInternationalNumber(number);
    }

    public static int deleteMessage(int id) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        // Zero or negative ids are returned unchanged without calling SpamFilter.
        if (id > 0) {
            return SpamFilter.deleteMessage(id);
        }
        return id;
    }

    /**
     * Returns whatever list SpamFilter.getSpamList gives; there is no input to validate beyond the
     * initialized flag.
     */
    public static ArrayList<SmsContent> getSmsMessages() {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        return SpamFilter.getSpamList();
    }

    /**
     * Hands the listener to SpamFilter.runSpamDeletion; this class keeps no reference to it.
     */
    public static void registerObserver(BlockedListListener blockedChangeListener) {
        if (!initialized) {
            throw new IllegalArgumentException("Call Block SDK is not initialized");
        }
        SpamFilter.runSpamDeletion(blockedChangeListener);
    }
}
