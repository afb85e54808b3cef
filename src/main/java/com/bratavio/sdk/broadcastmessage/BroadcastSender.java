/*
 * Takes broadcast-message payloads as JSON and filters them against the device language, the
 * country code, the OS version and the app version. Each accepted item is stored as its own
 * database row, and each row gets a job through JobSchedulerCompat. handleBroadcast handles a new
 * payload: it validates it, stores it, re-reads the stored rows by request token, schedules them
 * and deletes the rows named in the payload's action ids. scheduleBroadcastJob uses a row id as
 * the job id, and removal, status updates and rescheduling cancel jobs by the _id column value, so
 * the two must match. Job 1001 is a separate periodic daily job, and a SecurePrefs flag records
 * whether it is scheduled. The class keeps no state of its own: everything lives in the database
 * helper singleton, SecurePrefs and the platform job scheduler.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.common.StringUtils;
import com.bratavio.lib.version.Version;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BroadcastSender {
    /**
     * SecurePrefs key, in the "Mobsec" store, for the country code that getCountryCode compares
     * against each message's country.
     */
    private final static String BROADCAST_MESSAGE_COUNTRY_CODE = "Broadcast_message_country_code";

    private final static String LOG_TAG = "BROADCAST_MESSAGE_JAR";

    /**
     * SecurePrefs key, in the "Mobsec" store, for the numeric language id that getDeviceLanguage
     * turns into a language name.
     */
    private final static String BROADCAST_MESSAGE_DEVICE_LANGUAGE = "Broadcast_message_device_language";

    /**
     * SecurePrefs flag that scheduleDailyJob sets once it has asked for job 1001. cancelDailyJob
     * and forceScheduleDailyJob clear it.
     */
    private final static String SCHEDULE_DAILY_JOB = "scheduleDailyJob";

    /**
     * A blank payload does nothing at all, not even daily-job bookkeeping. For any other payload,
     * the stores and job scheduling run only when the language, country and OS checks pass.
     * Action-id removal and the daily-job decision run even when they fail.
     */
    public static void handleBroadcast(final Context context,
            final String jsonArg) {
        if (!StringUtils.isBlank(jsonArg)) {
            final BroadcastMessageData broadcast = new BroadcastMessageData();
            broadcast.deSerialize(jsonArg);
            final String languageName = getDeviceLanguage(context);
            // "91" is the fallback used when no country code has been stored.
            // getBroadcastsToSchedule uses the same fallback, so both paths compare against the
            // same value.
            final String countryCode = getCountryCode(context, "91");
            final boolean isValidated = validateBroadcastMessage(broadcast, languageName, countryCode);
            if (isValidated) {
                // Drops invalid items from the parsed list before it is stored, so
                // insertOrUpdateMultipleData writes only items that pass validateBroadcastInfo.
                removeInvalidBroadcastInfo(context, broadcast.getItems());
                insertOrUpdateMultipleData(context, broadcast);
                // Rows are read back by request token rather than using the parsed object, so each
                // BroadcastMessageData here is one stored row carrying a single item, with its row
                // id filled in by deserializeFromCursor.
                List<BroadcastMessageData> messageList = getBroadcastMessageList(context,
                        broadcast.getRequestToken());
                if (messageList != null) {
                    for (BroadcastMessageData message : messageList) {
                        List<BroadcastMessage> infoList = message.getItems();
                        if (infoList != null && infoList.size() > 0) {
                            // Each stored row carries one item, because insertOrUpdateMultipleData
                            // splits the payload per item. So only index 0 is examined.
                            BroadcastMessage info = infoList.get(0);
                            final String imageUrl = info.getImageLink();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                // The image is fetched only when the item has a link. A null
                                // result leaves the stored row untouched.
                                final byte[] imageContent = DownloadUtil.getImageFromUrl(context,
                                        imageUrl);
                                if (imageContent != null) {
                                    info.setImage(imageContent);
                                    BroadcastMessageDbHelper.getInstance().deleteMessage(context, message);
                                }
                            }
                            LogHelper.log(LOG_TAG, 1,
                                    "BroadcastMessageManager:: handleBroadcast info.toString "
                                            + info.toString());
                            cancelJob(context, broadcast.getRowId());
                            // repeatToday is true, so a repeating item may still run today if
                            // today's flag is set. The delay comes from executeAfterDays.
                            scheduleBroadcastJob(context, message, true);
                        }
                    }
                }
            }
            // Action ids are processed after the new items are stored, so a payload can both add
            // items and remove older ones.
            String actionIds[] = broadcast.getActionIds();
            if (actionIds != null) {
                for (final String actionId : actionIds) {
                    LogHelper.log(LOG_TAG, 1,
                            "BroadcastMessageUtil:: handleBroadcast jobId to removeDownload: "
                                    + actionId);
                    // Long.parseLong throws NumberFormatException on a non-numeric action id, and
                    // nothing here catches it. When no row has that msg_id, getBroadcastMessageId
                    // returns -1, and -1 is what gets deleted and cancelled.
                    removeBroadcastMessage(context,
                            getBroadcastMessageId(context, Long.parseLong(actionId)));
                }
            }
            // The daily job is kept only while at least one active row exists. With zero active
            // rows, it is cancelled and its SecurePrefs flag is cleared.
            int count = getBroadcastCount(context);
            if (count <= 0) {
                cancelDailyJob(context);
            } else {
                scheduleDailyJob(context);
            }
        }
    }

    /**
     * Reads the stored language id, falling back to defaultValue when none is stored.
     */
    public static final int getDeviceLanguageId(Context context, int defaultValue) {
        int deviceLanguageId = SecurePrefs.getInt(context,
                "Mobsec", BROADCAST_MESSAGE_DEVICE_LANGUAGE, defaultValue);
        return deviceLanguageId;
    }

    /**
     * Returns the stored country code, or defaultValue when none is stored.
     */
    public static final String getCountryCode(Context context,
            String defaultValue) {
        String countryCode = SecurePrefs.getString(context,
                                                                      "Mobsec",
                                                                      BROADCAST_MESSAGE_COUNTRY_CODE, defaultValue);
        return countryCode;
    }

    /**
     * Maps the stored id to the language name that validateBroadcastMessage compares with
     * equalsIgnoreCase. Ids 1 to 20 map as listed, and any other id falls back to "English". When
     * nothing is stored, the id defaults to 1, which is also "English".
     */
    public static final String getDeviceLanguage(final Context context) {
        String defaultLanguage = "English";
        int id = getDeviceLanguageId(context, 1);
        String language = defaultLanguage;
        switch (id) {
        case 1:
            language = "English";
            break;
        case 2:
            language = "Hindi";
            break;
        case 3:
            language = "Korean";
            break;
        case 4:
            language = "French";
            break;
        case 5:
            language = "Tamil";
            break;
        case 6:
            language = "Marathi";
            break;
        case 7:
            language = "Italy";
            break;
        case 8:
            language = "Bangla";
            break;
        case 9:
            language = "Czech";
            break;
        case 10:
            language = "Norway";
            break;
        case 11:
            language = "Spanish";
            break;
        case 12:
            language = "Portuguese";
            break;
        case 13:
            language = "Hungary";
            break;
        case 14:
            language = "Greek";
            break;
        case 15:
            language = "German";
            break;
        case 16:
            language = "Turkey";
            break;
        case 17:
            language = "Russian";
            break;
        case 18:
            language = "SChinese";
            break;
        case 19:
            language = "TChinese";
            break;
        case 20:
            language = "Japanese";
            break;
        }
        return language;
    }

    /**
     * Chooses the service that every JobRequest in this class targets: JobSchedulerService on
     * Lollipop or later, GcmJobService otherwise. enableComponent uses the same choice.
     */
    public static ComponentName getJobService(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In getJobService");
        ComponentName objServiceName;
        if (DeviceInfo.isLollipopOrLater()) {
            objServiceName = new ComponentName(context, JobSchedulerService.class);
        } else {
            objServiceName = new ComponentName(context, GcmJobService.class);
        }
        return objServiceName;
    }

    /**
     * Enables the same service component that getJobService returns. DONT_KILL_APP keeps the
     * running process alive during the change.
     */
    public static void enableComponent(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In enableComponent");
        try {
            ComponentName receiver = null;
            if (DeviceInfo.isLollipopOrLater()) {
                receiver = new ComponentName(context, JobSchedulerService.class);

            } else {
                receiver = new ComponentName(context, GcmJobService.class);
            }
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Error obError) {
            LogHelper.logException(LOG_TAG, 5, "Exception: ", obError);
        }
    }

    /**
     * Turns the message's preferred-network code into a JobSchedulerCompat network type. Only 1
     * gives NETWORK_TYPE_ANY; 0, 2 and every other value give NETWORK_TYPE_UNMETERED.
     */
    public static int getMapPreNetworkType(final int prefNetwork) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In getMapPreNetworkType");
        int prefNetworkType = JobSchedulerCompat.NETWORK_TYPE_UNMETERED;
        if (0 == prefNetwork) {
            prefNetworkType = JobSchedulerCompat.NETWORK_TYPE_UNMETERED;
        } else if (1 == prefNetwork) {
            prefNetworkType = JobSchedulerCompat.NETWORK_TYPE_ANY;
        } else if (2 == prefNetwork) {
            prefNetworkType = JobSchedulerCompat.NETWORK_TYPE_UNMETERED;
        }
        return prefNetworkType;
    }

    /**
     * Language and country each pass if either side is blank or the two match ignoring case. The
     * OS-version checks run only after both pass. A null message returns false.
     */
    public static boolean validateBroadcastMessage(final BroadcastMessageData message,
            final String languageName, final String countryCode) {
        boolean validate = false;
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In validateBroadcastMessage");

        if (message != null && (StringUtils.isBlank(message.getLanguage()) || StringUtils
                .isBlank(languageName) ||
                message.getLanguage().equalsIgnoreCase(languageName)) && (StringUtils
                .isBlank(message.getCountry()) || StringUtils.isBlank(countryCode) ||
                message.getCountry().equalsIgnoreCase(countryCode))) {
            // Set before the version checks, so an exception while parsing or comparing versions
            // leaves the message accepted.
            validate = true;
            try {
                final String osVersion = DeviceInfo.getOsVersion();
                LogHelper.log(LOG_TAG, 1,
                        "BroadcastMessageController:: validateBroadcastMessage" +
                                " message.getFromOsVersion(): " + message.getOsVersionFrom() +
                                " message.getToOsVersion(): " + message.getOsVersionTo() +
                                " osVersion: " + osVersion);
                Version deviceOsVersion = new Version(osVersion);
                if (message.getOsVersionFrom() != null) {
                    // The from bound is inclusive: only a negative comparison of the device
                    // version against it rejects the message. For example, a device on "7.0" with
                    // a from bound of "8.0" compares as lower and is rejected.
                    int from = deviceOsVersion.compareVersions(message.getOsVersionFrom());
                    if (from < 0) {
                        validate = false;
                        LogHelper.log(LOG_TAG, 1,
                                "BroadcastMessageController:: validateBroadcastMessage getFromOsVersion() returning false");
                        return validate;
                    }
                }
                if (message.getOsVersionTo() != null) {
                    // The to bound is inclusive as well: only a positive comparison, meaning the
                    // device version is above it, rejects the message.
                    int to = deviceOsVersion.compareVersions(message.getOsVersionTo());
                    if (to > 0) {
                        validate = false;
                        LogHelper.log(LOG_TAG, 1,
                                "BroadcastMessageController:: validateBroadcastMessage getToOsVersion() returning false");
                        return validate;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logException(LOG_TAG, 5,
                        "Version exception", e);
            }
        }
        return validate;
    }

    /**
     * Removes items in place through the iterator, so the caller's list is changed. This is how
     * handleBroadcast narrows the items before storing them.
     */
    public static void removeInvalidBroadcastInfo(final Context context,
            List<BroadcastMessage> infoList) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: removeInvalidBroadcastInfo");
        if (infoList != null) {
            Iterator<BroadcastMessage> iterator = infoList.iterator();
            while (iterator.hasNext()) {
                BroadcastMessage info = iterator.next();
                boolean isValidate = validateBroadcastInfo(context, info);
                if (!isValidate) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns false for a null item, a blank type, or a "Download" or "News" item without a link.
     * An UpgradeBroadcastInfo passes only when the installed app's version name equals the from
     * version of one of its entries. Every other item passes.
     */
    public static boolean validateBroadcastInfo(final Context context,
            BroadcastMessage info) {
        boolean valid = false;
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In validateBroadcastInfo");
        if (info != null && !StringUtils.isBlank(info.getType())) {
            if (("Download".equalsIgnoreCase(info.getType()) ||
                    "News".equalsIgnoreCase(info.getType())) && StringUtils
                    .isBlank(info.getLink())) {
                valid = false;
            } else {
                if (info instanceof UpgradeBroadcastInfo) {
                    LogHelper.log(LOG_TAG, 1,
                            "BroadcastMessageController:: validateBroadcastInfo info instanceof" +
                                    " UpgradeBroadcastInfo");
                    UpgradeBroadcastInfo upgradeInfo = (UpgradeBroadcastInfo) info;
                    String strVersion = AppUtils
                            .getAppVersionName(context, context.getPackageName());
                    LogHelper.log(LOG_TAG, 1,
                            "BroadcastMessageController:: validateBroadcastInfo strVersion: " + strVersion);
                    // When the app version name is blank, the upgrade check is skipped and the
                    // item falls through to valid. Entries are matched only on equality with the
                    // from version; the to version is only logged.
                    if (!StringUtils.isBlank(strVersion)) {
                        Version myVersion = new Version(strVersion);
                        List<UpgradeInfo> upgradeList = upgradeInfo.initKeys();
                        if (upgradeList != null && upgradeList.size() > 0) {
                            LogHelper.log(LOG_TAG, 1,
                                    "BroadcastMessageController:: validateBroadcastInfo upgradeList.size(): " + upgradeList
                                            .size());
                            for (UpgradeInfo item : upgradeList) {
                                Version fromVersion = item.getAppVersionFrom();
                                Version toVersion = item.getAppVersionTo();
                                LogHelper
                                        .log(LOG_TAG, 1,
                                                "BroadcastMessageController:: validateBroadcastInfo fromVersion: " + fromVersion
                                                        + " toVersion: " + toVersion);
                                int fromVerCompare = myVersion.compareVersions(fromVersion);
                                if (fromVerCompare == 0) {
                                    return true;
                                }
                            }
                            return false;
                        } else {
                            LogHelper.log(LOG_TAG, 1,
                                    "BroadcastMessageController:: validateBroadcastInfo upgradeList.size(): 0 or null");
                            // An upgrade item with no entries is rejected.
                            return false;
                        }
                    }
                }
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Precondition: message must have at least one item, because get(0) throws otherwise. The
     * message's row id becomes the job id, which is why cancelJob and removeBroadcastMessage can
     * cancel this job by row id.
     */
    public static void scheduleBroadcastJob(final Context context,
            final BroadcastMessageData message, final boolean repeatToday) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In scheduleBroadcastJob");
        final BroadcastMessage info = message.getItems().get(0);
        final JobRequest request = new JobRequest(message.getRowId(),
                getJobService(context));
        final long periodicInterval = executeAfterDays(info, repeatToday);
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In scheduleBroadcastJob scheduleAfter: " +
                        periodicInterval);
        request.setDelay(periodicInterval);
        final Calendar cal = info.getDisplayTime();
        // midnight following the display day
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In scheduleBroadcastJob -> MaxExecutionDelayMillis: " +
                        (cal.getTimeInMillis() - info.getDisplayTime().getTimeInMillis()));
        // The deadline is the start delay plus the time left between the display time and the next
        // midnight. For example, a display time of 22:30 leaves 1.5 h; with a 3 h delay the
        // deadline is 4.5 h, so the job may run any time up to the end of that display day.
        long maxExecutionDelay = request.getDelay() +
                (cal.getTimeInMillis() - (info.getDisplayTime().getTimeInMillis()));
        // to ensure, max delay shouldn't be less than min delay
        if (maxExecutionDelay < request.getDelay()) {
            maxExecutionDelay = request.getDelay();
        }
        request.setDeadline(maxExecutionDelay);
        // setPriority receives the network type from getMapPreNetworkType. setPersistent(false)
        // means the job is not marked to survive a reboot. rescheduleAllJobs, through initialize,
        // rebuilds the jobs from the database.
        request.setPriority(getMapPreNetworkType(message.getPrefNetwork()));
        request.setPersistent(false);

        try {
            // Only IllegalArgumentException is caught. When it is thrown, the item stays stored
            // but has no job until rescheduleAllJobs runs.
            JobSchedulerCompat.scheduleJob(context, request);
        } catch (IllegalArgumentException e) {
            LogHelper.logException(LOG_TAG, 5,
                    "Exception:scheduling broadcast Job", e);
        }
    }

    /**
     * Synchronized together with cancelDailyJob, so the flag check and flag write cannot
     * interleave between these two methods. When the flag is already true, nothing is scheduled.
     */
    public static synchronized void scheduleDailyJob(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In scheduleDailyJob");
        final boolean isAlreadyScheduled = SecurePrefs
                .getBoolean(context, "Mobsec", SCHEDULE_DAILY_JOB,
                        false);
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In scheduleDailyJob  isAlreadyScheduled: "
                        + isAlreadyScheduled);
        if (!isAlreadyScheduled) {
            // The flag is written before scheduling. If schedulePeriodicJob then throws
            // IllegalArgumentException, the flag stays true and later calls skip scheduling until
            // forceScheduleDailyJob or cancelDailyJob clears it.
            SecurePrefs
                    .putBoolean(context, "Mobsec", SCHEDULE_DAILY_JOB,
                            true);
            JobRequest request = new JobRequest(
                    1001,
                    getJobService(context));
            // Job id 1001 is the daily job, and cancelDailyJob cancels it by the same id. The
            // one-day value is passed to setBackoff, and the job runs without any network
            // requirement.
            request.setBackoff(TimeUnit.DAYS.toMillis(1));
            request.setPriority(JobSchedulerCompat.NETWORK_TYPE_NONE);
            request.setPersistent(false);
            try {
                JobSchedulerCompat.schedulePeriodicJob(context, request);
            } catch (IllegalArgumentException e) {
                LogHelper
                        .logException(LOG_TAG, 5, "Exception:scheduling Daily Job", e);
            }
        }
    }

    /**
     * Clears the flag first so that scheduleDailyJob's check does not skip, and then schedules job
     * 1001 again.
     */
    public static void forceScheduleDailyJob(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In forceScheduleDailyJob");
        SecurePrefs.putBoolean(context, "Mobsec", SCHEDULE_DAILY_JOB,
                false);
        scheduleDailyJob(context);
    }

    /**
     * Builds a request with just the id and the service component, which is all the cancel call is
     * given. Only NullPointerException is caught.
     */
    public static void cancelJob(final Context context, final int jobID) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In cancelJob id: " + jobID);
        final JobRequest request = new JobRequest(jobID, getJobService(context));
        try {
            JobSchedulerCompat.cancelJob(context, request, null);
        } catch (NullPointerException e) {
            LogHelper.logException(LOG_TAG, 5, "controller:cancelJob", e);
        }
    }

    /**
     * The flag is cleared before cancelling, so the next scheduleDailyJob call schedules job 1001
     * again.
     */
    public static synchronized void cancelDailyJob(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: cancelDailyJob");
        SecurePrefs.putBoolean(context, "Mobsec", SCHEDULE_DAILY_JOB,
                false);
        cancelJob(context, 1001);
    }

    /**
     * Collects the _id of every row that queryIds returns. If reading fails midway, the ids read
     * so far are returned, and the cursor is closed either way.
     */
    private static ArrayList<Integer> getAllBroadcastsMessageIds(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: getAllBroadcastsMessageIds");
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor c = BroadcastMessageDbHelper.getInstance().queryIds(context);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    ids.add(c.getInt(c.getColumnIndex("_id")));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, 5, "Exception: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    /**
     * Counts the rows returned by queryActive. Returns 0 when the cursor is null or the query
     * throws, which handleBroadcast treats as a reason to cancel the daily job.
     */
    public static int getBroadcastCount(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In getBroadcastCount");
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = BroadcastMessageDbHelper.getInstance().queryActive(context);
            if (cursor != null) {
                LogHelper.log(LOG_TAG, 1,
                        "BroadcastMessageController:: In getBroadcastCount cursor.getCount(): " +
                                cursor.getCount());
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, 5, "Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Deletes the row and cancels the job with the same number, relying on the job id being the
     * row id.
     */
    public static void removeBroadcastMessage(final Context context, final int id) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: In removeBroadcastMessage id: " + id);
        BroadcastMessageDbHelper.getInstance().deleteById(context, id);
        cancelJob(context, id);
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
     * check for null. If a row fails to deserialize, the rows read before it are returned.
     */
    public static List<BroadcastMessageData> getBroadcastMessageList(final Context context,
                                                             final String requestToken) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: getBroadcastMessageList");
        List<BroadcastMessageData> broadcastList = null;
        Cursor cursor = BroadcastMessageDbHelper.getInstance().query(context, "request_token=?", new String[]{requestToken});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    broadcastList = new ArrayList<BroadcastMessageData>();
                    do {
                        BroadcastMessageData msg = new BroadcastMessageData();
                        msg.deserializeFromCursor(cursor);
                        broadcastList.add(msg);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogHelper.logException(LOG_TAG, 5, "Exception: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return broadcastList;
    }

    /**
     * Maps a message's msg_id to its row _id, or returns -1 when there is no match. A null cursor
     * throws inside the try, is caught, and also yields -1.
     */
    public static int getBroadcastMessageId(final Context context,
            final long msgId) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: getBroadcastMessageId id: " + msgId);
        int id = -1;
        Cursor cursor = BroadcastMessageDbHelper.getInstance()
                .query(context, "msg_id=?",
                        new String[]{msgId + ""});
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_id");
                id = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, 5, "Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns the row with the given _id, or null when none exists or reading fails.
     */
    public static BroadcastMessageData getBroadcastInfo(final Context context,
            final long id) {
        Cursor cursor = null;
        BroadcastMessageData msg = null;
        cursor = BroadcastMessageDbHelper.getInstance()
                .query(context, "_id=?", new String[]{id + ""});
        try {
            if (cursor.moveToFirst()) {
                LogHelper.log(LOG_TAG, 1,
                        "BroadcastMessageController:: getBroadcastInfo moveToFirst true " +
                                " cursor.getCount: " + cursor.getCount());
                msg = new BroadcastMessageData();
                msg.deserializeFromCursor(cursor);
            }
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, 5, "Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msg;
    }

    /**
     * Stores each item as its own row. It clones the envelope and gives the clone a one-item list,
     * so each row keeps the envelope fields and exactly one item. The index-0 reads elsewhere in
     * this class depend on this. Null messages and null item lists store nothing.
     */
    public static void insertOrUpdateMultipleData(final Context context,
            final BroadcastMessageData msg) {
        if (msg != null) {
            if (msg.getItems() != null) {
                for (BroadcastMessage info : msg.getItems()) {
                    if (info instanceof UpgradeBroadcastInfo) {
                        LogHelper.log(LOG_TAG, 1, "insertOrUpdateMutipleData info " +
                                "instanceof  UpgradeBroadcastInfo");
                    }
                    BroadcastMessageData data = (BroadcastMessageData) msg.clone();
                    List<BroadcastMessage> list = new ArrayList<BroadcastMessage>();
                    list.add(info);
                    data.setItems(list);
                    BroadcastMessageDbHelper db = BroadcastMessageDbHelper.getInstance();
                    db.insertOrUpdate(context, data);
                }
            }
        }
    }

    /**
     * Uses the same rule as validateBroadcastInfo: returns the first entry whose from version
     * equals the installed app's version name. Returns null when the version name is blank, there
     * are no entries, or none match.
     */
    public static UpgradeInfo getUpgradeInfo(final Context context,
            final UpgradeBroadcastInfo info) {
        String strVersion = AppUtils.getAppVersionName(context, context.getPackageName());
        if (!StringUtils.isBlank(strVersion)) {
            Version myVersion = new Version(strVersion);
            List<UpgradeInfo> upgradeList = info.initKeys();
            if (upgradeList != null && upgradeList.size() > 0) {
                for (UpgradeInfo item : upgradeList) {
                    Version fromVersion = item.getAppVersionFrom();
                    int fromVerCompare = myVersion.compareVersions(fromVersion);
                    if (fromVerCompare == 0) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public static void updateStatusByMsgId(final Context context,
            final long msgId, final int status, final long jobId) {
        BroadcastMessageDbHelper.getInstance().updateStatusByMsgId(context,
                msgId, status, jobId);
    }

    /**
     * Marks the row with status 4 and cancels its job. getNextExecutionDelay later deletes every
     * row with status 4.
     */
    public static void updateStatusAndCancelJob(final Context context, final int id) {
        BroadcastMessageDbHelper.getInstance().updateStatusById(context, id,
                4);
        cancelJob(context, id);
    }

    /**
     * Returns the row whose download_ref equals reference. Returns null when there is no such row,
     * the cursor is null, or deserializing fails. The cursor is closed on every path.
     */
    public static BroadcastMessageData getBroadcastByDownloadReference(final Context context,
            final long reference) {
        LogHelper.log(LOG_TAG, 1,
                "getBroadcastByDownloadReference:reference:" + reference);
        BroadcastMessageData broadcasData = new BroadcastMessageData();

        Cursor cursor = BroadcastMessageDbHelper.getInstance()
                .query(context, "download_ref=?",
                        new String[]{reference + ""});
        if (cursor != null && cursor.moveToFirst()) {
            try {
                LogHelper.log(LOG_TAG, 1,
                        "getBroadcastByDownloadReference: if");
                broadcasData.deserializeFromCursor(cursor);
            } catch (Exception e) {
                LogHelper.logException(LOG_TAG, 1,
                        "getBroadcastByDownloadReference:exception:" + e, e);
                broadcasData = null;
            } finally {
                cursor.close();
            }
        } else {
            LogHelper.log(LOG_TAG, 1,
                    "getBroadcastByDownloadReference: else");
            if (cursor != null) {
                cursor.close();
            }
            broadcasData = null;
        }
        return broadcasData;
    }

    /**
     * Returns the delay in milliseconds until the item should next run. Only hour and minute come
     * from the display time; seconds and milliseconds keep their current values. A time already
     * past or due now gives 1 ms (JobSchedulerCompat refuses a delay of 0), so the job runs at
     * once.
     */
    public static long executeAfterDays(final BroadcastMessage info, final boolean repeatToday) {
        LogHelper.log(LOG_TAG, 1, "executeAfterDays isOneTime() " + info.isOneTime());
        Calendar currentDate = Calendar.getInstance();
        long millis = 0L;
        if (info.isOneTime()) {
            Calendar displayTime = info.getDisplayTime();
            currentDate.set(Calendar.HOUR_OF_DAY, displayTime.get(Calendar.HOUR_OF_DAY));
            currentDate.set(Calendar.MINUTE, displayTime.get(Calendar.MINUTE));
            millis = (currentDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
            // For a one-time item, today's date keeps its hour and minute set from the display
            // time. The day is never advanced, so a time earlier today becomes 1 ms.
            if (millis <= 0) {
                millis = 1L;
            }
        } else {
            String repeatString = info.getRepetition();
            int executeAfterDays = 0;
            // For example, take repeatToday false on a Wednesday with repetition "0100000". The
            // search starts on Thursday and walks Friday, Saturday and Sunday, then stops on
            // Monday, whose index is 1: five days ahead. If no character is '1', the loop stops
            // once the counter reaches 7. A non-digit character throws NumberFormatException, and
            // a string shorter than the day index throws StringIndexOutOfBoundsException.
            if (!repeatToday) {
                currentDate.add(Calendar.DATE, 1);
                ++executeAfterDays;
            }
            // one flag character per day of the week, '1' marks a day to run
            while (1 != Integer
                    .valueOf("" + repeatString.charAt(currentDate.get(Calendar.DAY_OF_WEEK) - 1)) &&
                    executeAfterDays <= 6) {
                currentDate.add(Calendar.DATE, 1);
                ++executeAfterDays;
            }
            LogHelper.log(LOG_TAG, 1,
                    "executeAfterDays final afterDays " + executeAfterDays);
            Calendar displayTime = info.getDisplayTime();
            currentDate.set(Calendar.HOUR_OF_DAY, displayTime.get(Calendar.HOUR_OF_DAY));
            currentDate.set(Calendar.MINUTE, displayTime.get(Calendar.MINUTE));
            millis = (currentDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
            if (millis <= 0) {
                millis = 1L;
            }
        }
        return millis;
    }

    /**
     * Deletes every row with status 4, which updateStatusAndCancelJob sets, and returns whatever
     * deleteByStatus returns. rescheduleAllJobs calls it before building its list.
     */
    public static long getNextExecutionDelay(final Context context) {
        return BroadcastMessageDbHelper.getInstance()
                .deleteByStatus(context, 4);
    }

    public static boolean validForExecution(final Context context, final BroadcastMessage info) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: validForExecution");
        // && binds tighter than ||, so this means: repeating, or neither "Download" nor "Upgrade",
        // or status -1. For example, a one-time "Download" item with status 0 fails, while the
        // same item with status -1 passes.
        boolean validInfo = !info.isOneTime() || !"Download"
                .equalsIgnoreCase(info.getType()) &&
                !"Upgrade".equalsIgnoreCase(info.getType()) || -1 ==
                info.getStatus();
        final boolean validMsg = validInfo && validateBroadcastInfo(context, info);
        // Beyond the type and status test and validateBroadcastInfo, the item must be either
        // one-time or flagged to repeat today.
        return validMsg && (info.isRepeatToday() || info.isOneTime());
    }

    public static void rescheduleAllJobs(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: rescheduleAllJobs");
        // On Lollipop or later, only the job of each stored row is cancelled, by its _id. On older
        // devices, cancelAllJobs is used, with a dummy id 0 request carrying the service
        // component.
        if (DeviceInfo.isLollipopOrLater()) {
            ArrayList<Integer> idsList = getAllBroadcastsMessageIds(context);
            for (int msgId = 0; msgId < idsList.size(); msgId++) {
                int id = idsList.get(msgId);
                cancelJob(context, id);
            }
        } else {
            final JobRequest request = new JobRequest(0, getJobService(context));
            try {
                JobSchedulerCompat.cancelAllJobs(context, request);
            } catch (NullPointerException e) {
                LogHelper
                        .logException(LOG_TAG, 5, "controller: rescheduleAllJobs", e);
            }
        }
        // The purge runs before the list is built, so rows with status 4 are deleted and never
        // rescheduled.
        getNextExecutionDelay(context);
        List<BroadcastMessageData> listToSchedule = getBroadcastsToSchedule(context);
        // Scheduling one-time & repeat broadcasts.
        if (listToSchedule != null || listToSchedule.size() > 0) {
            LogHelper.log(LOG_TAG, 1,
                    "BroadcastMessageController:: listToSchedule size: " + listToSchedule.size());
            for (BroadcastMessageData messageData : listToSchedule) {
                // Each message is scheduled with repeatToday true, so a repeating item flagged for
                // today can still run today.
                scheduleBroadcastJob(context, messageData, true);
            }
        }
    }

    /**
     * Returns the active rows that should get a job: rows that pass both validateBroadcastMessage
     * and validateBroadcastInfo, and are either repeating or one-time with status -1. Other
     * one-time rows are left out. Never returns null; a null cursor throws inside the try, is
     * caught, and gives an empty list.
     */
    private static List<BroadcastMessageData> getBroadcastsToSchedule(final Context context) {
        LogHelper.log(LOG_TAG, 1,
                "BroadcastMessageController:: getBroadcastsToSchedule");
        final String displayLanguage = getDeviceLanguage(context);
        final String displayCountry = getCountryCode(context, "91");
        List<BroadcastMessageData> scheduleList = new ArrayList<BroadcastMessageData>();
        Cursor cursor = BroadcastMessageDbHelper.getInstance().queryActive(context);
        try {
            if (cursor.moveToFirst()) {
                do {
                    BroadcastMessageData message = new BroadcastMessageData();
                    message.deserializeFromCursor(cursor);
                    boolean valid = validateBroadcastMessage(message,
                            displayLanguage, displayCountry);
                    if (valid && message.getItems() != null && message.getItems().size() > 0) {
                        final BroadcastMessage info = message.getItems().get(0);
                        valid = validateBroadcastInfo(context, info);
                        if (valid) {
                            final boolean isDownloadExpired =
                                    info.isOneTime() && -1 == info.getStatus() ? true : false;
                            if (isDownloadExpired) {
                                scheduleList.add(message);
                            } else if (!info.isOneTime()) {
                                scheduleList.add(message);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, 5, "Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (scheduleList != null) {
            LogHelper.log(LOG_TAG, 1,
                    "BroadcastMessageController:: getBroadcastsToSchedule count: "
                            + scheduleList.size());
        }
        return scheduleList;
    }

    /**
     * The order matters. The service component is enabled before any job naming it is cancelled or
     * scheduled, and the daily-job flag is reset last so that job 1001 is requested again even if
     * the flag was still set.
     */
    public static void initialize(final Context context) {
        enableComponent(context);
        rescheduleAllJobs(context);
        forceScheduleDailyJob(context);
    }

    /**
     * wifiOnly is true only when the item's sequence value equals NETWORK_TYPE_UNMETERED. The
     * download reference returned by the enqueue is stored with status 1, and
     * getBroadcastByDownloadReference later finds the row by that reference.
     */
    public static void scheduleNewDownload(final Context context,
            final BroadcastMessageInfo info, final String remotePath) {
        final boolean mWifiOnly =
                JobSchedulerCompat.NETWORK_TYPE_UNMETERED == info.getSequence() ? true : false;
        final long downloadRef =
                DownloadUtil.enqueueDownload(context, info.getTitle(), info.getMessage(), mWifiOnly,
                        remotePath);
        BroadcastMessageDbHelper.getInstance().updateStatusByMsgId(context, info.getType(),
                1, downloadRef);
    }

    /**
     * Hands the database upgrade to the helper singleton, passing the wrapper it was given.
     */
    public static void onAppUpgrade(final Context context, final DatabaseWrapper database) {
        BroadcastMessageDbHelper.getInstance().onAppUpgrade(context, database);
    }

}
