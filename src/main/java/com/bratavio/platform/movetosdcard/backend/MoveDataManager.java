/*
 * Measures how much image, video, audio, download and misc-extension data sits under internal and
 * external storage roots, decides when to prompt a move, and moves internal photos older than a
 * cutoff to the first external path. The static entry points startMoveData, checkStorageThresholds
 * and checkPhotoPercent compare internal free space and photo share against a 35 percent mark,
 * then hand off to the app finder or to checkForPhotos, which shows a card at most once per 24
 * hours. A separate promo path keeps a target time in secure prefs and schedules job 301. When
 * that job fires or the time has passed, the job and stored time are cleared and the dashboard
 * card is added. The singleton holds the last started tasks, a status value that gates starting
 * them, a cancel flag read by the photo move loop, and the last computed size buckets.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.os.AsyncTaskCompat;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.movetosdcard.ResourceIds;
import com.bratavio.platform.movetosdcard.receivers.MoveDataAlarmReceiver;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveDataCard;
import com.bratavio.platform.services.MoveDataGcmService;
import com.bratavio.platform.services.MoveDataJobService;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared manager reached only through getInstance, since the constructor is private.
 */
public class MoveDataManager {

    private static final String TAG = "CAT_MOVE_DATA";
    /**
     * Created lazily on the first getInstance call and not replaced afterwards in this class.
     */
    private static MoveDataManager instance;
    /**
     * First entry of getExternalStoragePaths. It stays empty when no such path was found, and
     * getInstance repeats the lookup on every call while it is blank.
     */
    private static String sdCardPath = "";
    /**
     * Last file move started by startFileMove. The reference is not cleared here when the task
     * ends, so its selection flags and listener can still be reached.
     */
    MoveDataTask moveFilesTask;
    /**
     * Last photo move started by startPhotoMove.
     */
    MoveAppsTask movePhotosTask;
    /**
     * Byte totals of internal images modified at or before one year, one month and one week ago,
     * written by the update methods and read by checkForPhotos. An older cutoff matches a subset
     * of the files a newer one matches, so when all three are computed together the year total is
     * at most the month total, and the month total at most the week total.
     */
    private long lastYearSize = 0;
    private long lastMonthSize = 0;
    private long lastWeekSize = 0;

    /**
     * Result of the latest misc scan from either misc getter; each call overwrites it.
     */
    long miscSize;

    /**
     * Resolves the card path once at creation. A null or empty list leaves sdCardPath empty, which
     * getInstance then retries.
     */
    private MoveDataManager() {
        Context context = ApplicationManager.getAppContext();
        List<String> ptths = StorageUtils.getExternalStoragePaths(context);
        if (ptths != null && ptths.size() > 0) {
            sdCardPath = ptths.get(0);
        }
    }

    /**
     * Returns the singleton, creating it on first use. While sdCardPath is still blank, the path
     * lookup runs again on each call, so a path that appears later is picked up without a new
     * instance.
     */
    public static MoveDataManager getInstance() {
        if (instance == null) {
            instance = new MoveDataManager();
        }
        if (StringUtils.isBlank(sdCardPath)) {
            // perform check everytime to know about sdcard paths
            Context context = ApplicationManager.getAppContext();
            List<String> ptths = StorageUtils.getExternalStoragePaths(context);
            if (ptths != null && ptths.size() > 0) {
                sdCardPath = ptths.get(0);
            }
        }

        return instance;
    }

    /**
     * Dispatches scheduled job ids. 301 is the id schedulePromoCard uses, so that job firing shows
     * the promo card; any other id is ignored.
     */
    public static void handleEvent(int reqId) {
        switch (reqId) {
            case 301:
                showPromoCard();
                break;
            default:
                break;
        }
    }

    /**
     * The start methods launch a task only while this equals 1, its initial value. The listener,
     * resume and cancel methods act only when it differs from 1.
     */
    int status = 1;
    /**
     * Raised by cancelMoveData and read by the photo move loop before each next file.
     */
    boolean cancelled = false;
    /**
     * Absolute paths of the misc-extension files found by the latest misc scan. It is null until
     * the first scan, and the recursive walk records into it only when it is non-null.
     */
    ArrayList<String> miscPaths = null;

    /**
     * Returns at once on API level 19 without registering anything. Otherwise it registers the UI
     * handler for notifier 30, and also for 40 when removable storage exists, then sends the
     * remount broadcast on older releases and runs the threshold checks.
     */
    public static void startMoveData(Handler2 uiHandler) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            LogHelper.log(TAG, 1, "MoveDataService : start : kitakat and above not supported");
            return;
        }

        ApplicationManager.getInstance().addNotifier(30, uiHandler, 650);
        if (DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
            ApplicationManager.getInstance().addNotifier(40, uiHandler, 650);
        }

        remountSdCard();
        checkStorageThresholds();
    }

    /**
     * Runs only when the build info is visible and feature 39 is running. Two independent tests
     * follow: low internal free space starts the app finder, and a high photo share starts
     * checkForPhotos. Both can fire in one call.
     */
    public static void checkStorageThresholds() {
        if (!ApplicationManager.getInstance().getBuildInfo().isVisible()) return;
        if (!ApplicationManager.getInstance().isFeatureRunning(39)) {
            return;
        }

        Context context = ApplicationManager.getAppContext();

        long total = StorageUtils.getAllInternalTotalSpace(context);
        long free = StorageUtils.getAllInternalFreeSpace(context);
        int percentage = 0;

        // Guards against dividing by zero. With a total of zero or less the percentage stays 0, so
        // the free-space test below passes (0 < 35) and the app finder still runs.
        if (total > 0) {
            // Multiplying before dividing keeps integer precision. With 64 GB total and 16 GB free
            // this gives 1600 / 64 = 25, which is below 35, so movable apps are searched for.
            percentage = (int) ((free * 100) / total);
        }

        LogHelper.log(TAG, 1, "Internal free percent : " + percentage);
        // If free internal space is less than 35 % then
        // find the list of applications which are movable
        if (percentage < 35) {
            MoveAppsFinder.getInstance().findAppsToMove();
        }

        // The photo share is measured against total internal capacity, not against used space.
        long photos = MoveDataManager.getInstance().getInternalImagesSize();

        percentage = 0;
        if (total > 0) {
            // Integer division truncates. 23 GB of photos on 64 GB gives 2300 / 64 = 35, which
            // fails the strict > 35 test. 24 GB gives 37, which passes and leads to
            // checkForPhotos.
            percentage = (int) ((photos * 100) / total);
        }
        LogHelper.log(TAG, 1, "Percent of photos in internal : " + percentage);
        if (percentage > 35) {
            MoveDataManager.getInstance().checkForPhotos();
        }
    }

    /**
     * Repeats the photo-share test from checkStorageThresholds without its visibility and feature
     * checks. It is skipped while a move is busy or when no removable storage exists.
     */
    public static void checkPhotoPercent() {

        if (MoveDataUtil.isMoveDataBusy() || !DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
            return;
        }

        MoveDataManager instance = MoveDataManager.getInstance();

        long photos = instance.getInternalImagesSize();

        Context context = ApplicationManager.getAppContext();
        long total = StorageUtils.getAllInternalTotalSpace(context);
        int percentage = 0;
        if (total > 0) {
            percentage = (int) ((photos * 100) / total);
        }
        LogHelper.log(TAG, 1, "Percent of photos in internal : " + percentage);
        if (percentage > 35) {
            instance.checkForPhotos();
        }
    }

    /**
     * Deletes only an empty directory, and returns true only if the delete reports success. A
     * plain file, a non-empty directory or any exception gives false.
     */
    public static boolean deleteIfEmpty(StorageFile file) {
        boolean result = false;
        if (file.isDirectory() && file.isEmptyDirectory()) {
            Context context = ApplicationManager.getAppContext();
            try {
                result = file.delete(context);
            } catch (Exception e) {
                LogHelper.log("CALL_BLOCKER",
                        1, "deleteIfempty error :" + result);
            }
        }

        return result;
    }

    /**
     * True only when PermissionUtil reports all three entries as held: both storage permissions
     * and L_WRITE_SD_CARD.
     */
    public static boolean getStatus() {
        return PermissionUtil.hasAllPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                "L_WRITE_SD_CARD");
    }

    /**
     * Keeps the day five days ahead but moves the time of day to 09:00:00. A call at 14:30
     * therefore lands 4 days 18.5 hours ahead, and a call at 06:00 lands 5 days 3 hours ahead.
     */
    private static long calculatePromoTime() {
        // next time is current time + 5 days
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long dateMillis = currentTime + 432000000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A stored time of 0 or less means nothing is pending, so a new time is computed and saved. A
     * stored time that has passed shows the card at once. A future stored time is re-armed with
     * the remaining delay. Any exception is logged and swallowed, leaving the stored value as it
     * was.
     */
    public static void schedulePromoCard() {
        LogHelper.log(TAG, 3,
                "Setting promo card timer");

        // First check if promo card already scheduled or not
        try {
            long promoTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "MoveData",
                    "PREF_MOVE_DATA_PROMO_TIME", Long.valueOf(0L));

            long period;
            if (promoTime <= 0) {
                promoTime = calculatePromoTime();
                period = promoTime - Calendar.getInstance().getTimeInMillis();
                SecurePrefs.putLong2(ApplicationManager.getAppContext(), "MoveData",
                        "PREF_MOVE_DATA_PROMO_TIME", Long.valueOf(promoTime));
            } else {
                // check if promo time is already over
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime > promoTime) {
                    // show promo card now
                    LogHelper.log(TAG, 3,
                            "Adding promo card as time is already over");
                    showPromoCard();
                    return;
                }
                // setup existing time in alarm
                period = promoTime - currentTime;
            }
            // Stops on a zero or negative delay, for example when the stored time equals the
            // current instant exactly: it is then not past, and the remaining period is 0.
            if (0L >= period) {
                LogHelper.log(TAG, 5,
                        "Error while scheduling promo card job : " + period);
                return;
            }
            LogHelper.log(TAG, 1,
                    "Scheduling promo card after : " + period + " ms");

            // setup alarm
            JobRequest request = new JobRequest(301, MoveDataManager.getServiceComponent(ApplicationManager.getAppContext()));
            request.setDelay(period);
            request.setAutoRetry(true);
            request.setPriority(JobSchedulerCompat.DEFAULT_PRIORITY);
            request.setEnabled(false);
            request.setPersistent(false);
            request.setFlags(0);
            request.setStartTime(promoTime);
            request.setPendingIntent(getPromoPendingIntent());
            JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);

        } catch (Exception e) {
            LogHelper.logException(TAG, 5,
                    "Error while scheduling job : 301", e);
        }
    }

    /**
     * Clears the pending job and the stored time before adding the card. A later resumePromoTimer
     * then finds no stored time and does not schedule the promo again.
     */
    public static void showPromoCard() {
        registerPromoAlarm();
        displayPromoCard();
    }

    private static void displayPromoCard() {
        LogHelper.log(TAG, 1, "Showing promo card");
        DashboardCardManager.getInstance().addCard(
                MoveDataCard.class,
                86);
    }

    private static void registerPromoAlarm() {
        // cancel the promo job and forget the stored promo time
        {
            JobRequest request = new JobRequest(301, MoveDataManager.getServiceComponent(ApplicationManager.getAppContext()));
            JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, MoveDataManager.getPromoPendingIntent());
        }
        // With the key removed, getLong2 falls back to 0 on the next read, which schedulePromoCard
        // and resumePromoTimer both treat as no promo pending.
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "MoveData", "PREF_MOVE_DATA_PROMO_TIME");
    }

    /**
     * Built identically for scheduling and cancelling: same receiver class, request code 300 and
     * flags 0. PendingIntent matching therefore treats both as one token, so the cancel reaches
     * the scheduled alarm.
     */
    private static PendingIntent getPromoPendingIntent() {
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), MoveDataAlarmReceiver.class);
        return PendingIntent.getBroadcast(ApplicationManager.getInstance().getContext(), 300, intent, 0);
    }

    /**
     * Re-arms the promo only when a time is stored and storage permissions are still missing.
     * schedulePromoCard then reuses the stored time rather than computing a new one, and shows the
     * card at once if that time has passed.
     */
    public static void resumePromoTimer() {
        long promoTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "MoveData",
                "PREF_MOVE_DATA_PROMO_TIME", Long.valueOf(0L));
        if (promoTime > 0) {
            if (!MoveDataUtil.hasStoragePermissions()) {
                LogHelper.log(TAG, 1,
                        "Re-setting promo timer : " + promoTime);
                MoveDataManager.schedulePromoCard();
            }
        }
    }

    /**
     * Chooses MoveDataGcmService below Lollipop and MoveDataJobService from Lollipop on.
     * Scheduling and cancelling both call this, so they name the same component.
     */
    public static ComponentName getServiceComponent(Context context) {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new ComponentName(context,
                MoveDataGcmService.class) : new ComponentName(context,
                MoveDataJobService.class);

    }

    public int getMoveStatus() {
        return status;
    }

    /*
    Returns the total size of the images stored under the given paths.
     */

    private long sumImagesSize(List<String> paths, boolean isInternal) {
        // Joins one LIKE clause per path with OR, queries the MediaStore image table, and adds
        // column 0, the size, from each row. The passed list is changed in place, since each entry
        // gains a trailing %, so callers should not reuse it afterwards. isInternal only reaches
        // the log.
        LogHelper.log(TAG, 1, "getImagesSize : " + isInternal);
        String[] projection = {
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA
        };
        String selection = "";
        long size = 0;
        // The list must be non-null because size() is called on it. An empty list returns 0 before
        // any query is made.
        if (paths.size() == 0) {
            LogHelper.log(TAG, 1,
                    "getInternalImagesSize : no paths so return 0");
            return size;
        }
        LogHelper.log(TAG, 1,
                "getInternalImagesSize paths : " + paths);
        // For two roots A and B, the selection becomes "_data like ? or _data like ?" and the args
        // become "A%" and "B%". Any file whose path starts with either root matches.
        if (paths.size() == 1) {
            selection = "_data like ?";
        } else {
            LogHelper.log(TAG, 1,
                    "getInternalImagesSize paths :" + "got more than 1 path ");
            StringBuilder builder = new StringBuilder();
            builder.append("_data like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or _data like ?");
            }
            selection = builder.toString();

        }
        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        // Copies into a typed String[] because query takes String selection args, and toArray()
        // alone yields Object[].
        String selectionArgs[] = Arrays.copyOf(paths.toArray(), paths.size(),
                String[].class);

        Cursor cursor = ApplicationManager.getInstance().getContext()
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
        // The resolver may return a null cursor; the total then stays 0.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            LogHelper.log(TAG, 1,
                    "getImagesSize :: done with image size calculation  ");
            cursor.close();
        } else {
            LogHelper.log(TAG, 1, "getImagesSize :: data null found");
        }

        return size;
    }

    public long getInternalImagesSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        long size = sumImagesSize(paths, true);

        return size;
    }

    public long getExternalImagesSize() {
        List<String> paths = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        long size = sumImagesSize(paths, false);


        return size;
    }

    /**
     * Same query pattern as sumImagesSize, run against the video table. Each entry of the passed
     * list gains a trailing %, and a null cursor gives 0.
     */
    private long sumVideosSize(List<String> paths, boolean isInternal) {
        LogHelper.log(TAG, 1,
                "getVideosSize :" + isInternal);
        String[] projection = {
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA
        };
        String selection = "";
        long size = 0;

        if (paths.size() == 0) {
            LogHelper.log(TAG, 1,
                    "getVideosSize : no paths so return 0");
            return size;
        }
        LogHelper.log(TAG, 1,
                "getVideosSize paths : " + paths);
        if (paths.size() == 1) {
            selection = "_data like ?";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("_data like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or _data like ?");
            }
            selection = builder.toString();

        }
        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        String selectionArgs[] = Arrays.copyOf(paths.toArray(), paths.size(),
                String[].class);

        Cursor cursor = ApplicationManager.getInstance().getContext()
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }

        return size;
    }

    public long getInternalVideosSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        long size = sumVideosSize(paths, true);
        return size;
    }

    public long getExternalVideosSize() {
        List<String> paths = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        long size = sumVideosSize(paths, false);
        return size;
    }

    /**
     * Same query pattern as sumImagesSize, run against the audio table. The passed list is
     * modified the same way, and a null cursor gives 0.
     */
    private long sumMusicSize(List<String> paths, boolean isInternal) {
        LogHelper.log(TAG, 1,
                "getMusicSize : " + isInternal);
        String[] projection = {
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA
        };
        String selection = "";
        long size = 0;
        if (paths.size() == 0) {
            LogHelper.log(TAG, 1,
                    "getMusicSize : no paths so return 0");
            return size;
        }
        LogHelper.log(TAG, 1,
                "getMusicSize paths : " + paths);
        if (paths.size() == 1) {
            selection = "_data like ?";
        } else {
            LogHelper.log(TAG, 1,
                    "getMusicSize paths :" + "got more than 1 path ");
            StringBuilder builder = new StringBuilder();
            builder.append("_data like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or _data like ?");
            }
            selection = builder.toString();

        }
        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        String selectionArgs[] = Arrays.copyOf(paths.toArray(), paths.size(),
                String[].class);

        Cursor cursor = ApplicationManager.getInstance().getContext()
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }

        return size;
    }

    public long getInternalMusicSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        long size = sumMusicSize(paths, true);
        return size;
    }

    public long getExternalMusicSize() {
        List<String> paths = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        long size = sumMusicSize(paths, false);
        return size;
    }

    /**
     * For each root, sums every file under its Download folder recursively; roots without that
     * directory add nothing, and a null list gives 0. Unlike the media sums, this walks the file
     * system instead of MediaStore and counts every file type.
     */
    private long sumDownloadsSize(List<String> paths, boolean isInternal) {
        LogHelper.log(TAG, 1,
                "getDownloadsSize :" + isInternal);
        long size = 0;

        if (paths == null) {
            return size;
        }
        for (String root : paths) {
            StorageFile f = new StorageFile(root, "Download");
            if (f != null && f.exists() && f.isDirectory()) {
                size += sumDirectorySize(f, isInternal);
            }
        }

        return size;
    }

    /**
     * Walks the tree depth-first and counts only files whose names end with a listed misc
     * extension. Each counted file's absolute path is added to miscPaths. Every entry that is not
     * a file is recursed into, and a directory that cannot be listed adds 0.
     */
    private long sumFolderSize(StorageFile parent, boolean isInternal) {
        long size = 0;
        StorageFile[] files = parent.listFiles();
        if (files != null) {
            for (StorageFile f : files) {
                if (f.isFile()) {
                    if (isMiscFile(f.getName())) {

                        LogHelper.log(TAG, 1,
                                "getMiscSize :: " + "file name " + f.getAbsolutePath());

                        size += f.getSize();
                        //add it to list of misc files
                        if (miscPaths != null) {
                            miscPaths.add(f.getAbsolutePath());
                        }
                    }
                } else {
                    size += sumFolderSize(f, isInternal);
                }
            }
        } else {

            LogHelper.log(TAG, 1, "getMiscSize : failed");

        }
        return size;
    }

    /**
     * Loads the extension list from resources on every call and returns true at the first matching
     * suffix. endsWith compares case-sensitively, so an upper-case ending matches only an
     * upper-case entry.
     */
    private boolean isMiscFile(String filename) {
        final String[] extensions = ResourceUtils.getStringArray(ResourceIds.misc_file_extentions);
        boolean result = false;

        for (String extension : extensions) {
            if (filename.endsWith(extension)) {
                LogHelper.log(TAG, 1,
                        "file name " + filename);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Recursive total of the size of every file under parent, whatever its type. A directory whose
     * listing comes back null adds 0.
     */
    private long sumDirectorySize(StorageFile parent, boolean isInternal) {
        long size = 0;

        StorageFile[] files = parent.listFiles();
        if (files != null) {
            for (StorageFile f : files) {
                if (f.isFile()) {
                    size += f.getSize();
                } else {
                    size += sumDirectorySize(f, isInternal);
                }
            }
        }

        return size;
    }

    public long getExternalDownloadsSize() {
        List<String> paths = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        long size = sumDownloadsSize(paths, false);
        return size;
    }

    public long getInternalDownloadsSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());

        long size = sumDownloadsSize(paths, true);

        return size;
    }

    /**
     * Both misc getters write miscSize and, through sumMiscellaneousSize, replace miscPaths. They
     * share that state, and the last one called wins.
     */
    public long getInternalMiscSize() {
        List<String> paths = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());

        miscSize = sumMiscellaneousSize(paths, false);
        return miscSize;
    }

    public long getExternalMiscSize() {

        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());

        miscSize = sumMiscellaneousSize(paths, true);

        return miscSize;
    }

    /**
     * Resets miscPaths to a fresh list first, even when paths is null, so the list holds only this
     * scan's files. Each existing root directory is then walked in full.
     */
    private long sumMiscellaneousSize(List<String> paths, boolean isInternal) {
        LogHelper.log(TAG, 1,
                "getMiscellaneousSize :" + isInternal);
        long size = 0;

        miscPaths = new ArrayList<>();
        if (paths == null) {
            return size;
        }
        for (String root : paths) {
            StorageFile f = new StorageFile(root);
            if (f != null && f.exists() && f.isDirectory()) {
                size += sumFolderSize(f, isInternal);
            }
        }

        return size;
    }

    /**
     * Returns the selection array of the last file move task, or null when none has been started.
     */
    public boolean[] getFileMoveFlags() {
        return (moveFilesTask != null) ? moveFilesTask.getSelected() : null;
    }

    public void cancelFileMove() {
        if (moveFilesTask != null) {
            moveFilesTask.updateCurrentProgress();
        }
    }

    /**
     * Reattaches a listener only while status differs from 1. The file task receives it through
     * setListener, and the photo task through reportResult.
     */
    public void setMoveListener(ResultListener listener) {
        if (status != 1) {
            if (moveFilesTask != null) {
                moveFilesTask.setListener(listener);
            }
            if (movePhotosTask != null) {
                movePhotosTask.reportResult(listener);
            }
        }
    }

    /**
     * Acts only while status differs from 1. It calls clearListener on the file task and
     * reportFinished on the photo task, each only if it exists.
     */
    public void resumeTasks() {
        if (status != 1) {
            if (moveFilesTask != null) {
                moveFilesTask.clearListener();
            }
            if (movePhotosTask != null) {
                movePhotosTask.reportFinished();
            }
        }
    }

    /**
     * Starts a new file move only while status is 1; otherwise it returns false and leaves the
     * current task alone. From Honeycomb on, the thread-pool executor runs the task in parallel
     * instead of queueing it behind other AsyncTasks on the serial executor.
     */
    public boolean startFileMove(boolean[] selected, int totalCount,
                                 ResultListener listener) {
        boolean started = true;
        if (status == 1) {
            moveFilesTask = new MoveDataTask(this, selected, totalCount, listener);
            if (DeviceInfo.isHoneycombOrLater()) {
                moveFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            } else {
                moveFilesTask.execute(new Void[0]);
            }
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Uses the same status gate as startFileMove. AsyncTaskCompat.executeParallel runs the task on
     * a parallel executor where the platform has one.
     */
    public boolean startPhotoMove(Date date, ResultListener listener) {
        boolean started;

        if (status == 1) {
            movePhotosTask = new MoveAppsTask(this, date, listener);
            AsyncTaskCompat.executeParallel(movePhotosTask, new Void[0]);
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Only raises the flag. The photo move loop checks it before each next row, so the file
     * currently being moved finishes first. A call while status is 1 changes nothing.
     */
    public void cancelMoveData() {
        LogHelper.log(TAG, 3,
                "cancelMoveData : mstatus :" + status);

        if (1 != status) {
            cancelled = true;
        }
    }

    /**
     * Does nothing from Lollipop on. On older releases it broadcasts MEDIA_MOUNTED for the primary
     * external storage directory, and a SecurityException from the system is logged and swallowed.
     */
    static void remountSdCard() {
        if (DeviceInfo.isLollipopOrLater()) {
            return;
        }

        Context context = ApplicationManager.getInstance().getContext();
        try {
            Intent intent = new Intent(
                    "android.intent.action.MEDIA_MOUNTED",
                    Uri.fromFile(Environment.getExternalStorageDirectory()));
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            LogHelper.logException(TAG, 3,
                    "Unable to remount", e);
        }
    }

    /**
     * Moves internal-root images last modified at or before date to the same relative path under
     * the first external path, skipping any destination that already exists. Returns the summed
     * MediaStore size of the files actually moved. A null date, or no source or destination root,
     * returns 0 with nothing moved.
     */
    long movePhotosToSdCard(Date date) {
        long totalSize = 0;
        if (date == null) {
            return totalSize;
        }
        List<String> destPaths = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        List<String> internal = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        if (destPaths.size() == 0 || internal.size() == 0) {
            LogHelper.log(TAG, 1,
                    "movePhotosToSdCard : no paths so return 0");
            return totalSize;
        }

        String destPath = destPaths.get(0);
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE
        };

        String selection = "";

        if (internal.size() == 1) {
            selection = "_data like ?";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("_data like ?");
            for (int i = 1; i < internal.size(); i++) {
                builder.append(" or _data like ?");
            }
            selection = builder.toString();

        }

        // Copy the internal roots before the loop below appends "%" to every entry. Read
        // afterwards they would carry the wildcard, the replace on each source path would find
        // nothing, and the whole source path would be appended to destPath.
        List<String> roots = new ArrayList<>(internal);
        String selectionArgs[];
        // MediaStore date_modified is in seconds, so the cutoff is divided by 1000. A Date of
        // 1234567890123 ms becomes 1234567890.
        long timeInSeconds = (date.getTime()) / 1000;
        selection = "(" + selection + ") AND date_modified <= ?";
        for (int i = 0; i < internal.size(); i++) {
            internal.set(i, internal.get(i) + "%");
        }
        // Added after the % loop so it gets no wildcard, and placed last to line up with the final
        // ?, which follows all the path placeholders.
        internal.add(timeInSeconds + "");
        selectionArgs = Arrays.copyOf(internal.toArray(), internal.size(),
                String[].class);

        Cursor cursor = ApplicationManager.getInstance().getContext()
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
        if (cursor != null) {
            LogHelper.log(TAG, 1,
                    "Cursor Size : " + cursor.getCount());
            // Cancellation is tested before fetching each row, so stopping takes effect between
            // files.
            while (cursor.moveToNext() && !cancelled) {
                String sourcePath = cursor.getString(0);

                StorageFile soruce = new StorageFile(sourcePath);
                // Rows whose file no longer exists on disk are skipped without touching the total.
                if (false == soruce.exists()) {
                    LogHelper.log(TAG, 1, "File does not exist : " + soruce.getAbsolutePath());
                    continue;
                }
                // The root the photo lies under is cut off, so a photo on any internal root
                // keeps only its path below that root.
                String pathToReplace = roots.get(0);
                for (String root : roots) {
                    if (sourcePath.startsWith(root)) {
                        pathToReplace = root;
                        break;
                    }
                }
                LogHelper.log(TAG, 1, "pathToReplace : " + pathToReplace);
                // With root /r and source /r/DCIM/a.jpg, this gives /DCIM/a.jpg, and the
                // destination becomes destPath + /DCIM/a.jpg. If no root prefix matched, the first
                // root is used.
                String relativeSourcePath = sourcePath.replace(pathToReplace, "");
                LogHelper.log(TAG, 1, "----->>"
                        + relativeSourcePath);

                StorageFile dest = new StorageFile(destPath + relativeSourcePath);
                // A file already at the destination is left alone, and the source stays where it
                // is.
                if (dest.exists()) {
                    continue;
                }
                StorageFile parent = new StorageFile(dest.getParentFile().getAbsolutePath());
                if (false == parent.exists()) {
                    //Create direcotry
                    try {
                        // Errors here are ignored. The isDirectory check below then decides
                        // whether a move is attempted.
                        parent.mkdirs(ApplicationManager.getAppContext());
                    } catch (IOException | StorageException e) {

                    }
                }

                if (parent.isDirectory()) {
                    try {
                        String movedFromPath = soruce.getAbsolutePath();
                        if (soruce.moveTo(ApplicationManager.getAppContext(), dest.getAbsolutePath())) {
                            // The size comes from the cursor row rather than the file on disk, and
                            // it is counted only when moveTo reports success.
                            totalSize += cursor.getLong(1);
                            LogHelper.log(TAG, 1, "Moved : " + movedFromPath);
                            // Scanning both paths lets MediaStore index the new file and drop its
                            // entry for the old location.
                            if (DeviceInfo.isLollipopOrLater()) {
                                MediaScannerConnection.scanFile(ApplicationManager.getAppContext(), new String[]{dest.getAbsolutePath()}, null, null);
                                MediaScannerConnection.scanFile(ApplicationManager.getAppContext(), new String[]{movedFromPath}, null, null);
                            }
                        }

                    } catch (IOException e) {
                        LogHelper.logException(TAG, 1, "Error moving file", e);
                    } catch (StorageException e) {
                        LogHelper.logException(TAG, 1, "Error moving file", e);
                    }
                }
            }
            cursor.close();
        }

        return totalSize;
    }

    /**
     * Runs the same query as movePhotosToSdCard without moving anything. It sums the sizes of
     * internal-root images whose date_modified in seconds is at or before date. date must be
     * non-null, and the freshly fetched path list gains % entries plus the cutoff.
     */
    private long getImagesSizeTilDate(Date date) {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        LogHelper.log(TAG, 1, "getImagesSizeTilLDate");
        String[] projection = {
                MediaStore.Files.FileColumns.SIZE
        };
        String selection = "";
        long size = 0;
        if (paths.size() == 0) {
            LogHelper.log(TAG, 1,
                    "getImagesSizeTilLDate : no paths so return 0");
            return size;
        }

        LogHelper.log(TAG, 1,
                "getImagesSizeTilLDate paths : " + paths);
        if (paths.size() == 1) {
            selection = "_data like ?";
        } else {

            StringBuilder builder = new StringBuilder();
            builder.append("_data like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or _data like ?");
            }
            selection = builder.toString();

        }


        String selectionArgs[];

        long timeInSeconds = (date.getTime()) / 1000;
        selection = "(" + selection + ") AND date_modified <= ?";
        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        paths.add(timeInSeconds + "");
        selectionArgs = Arrays.copyOf(paths.toArray(), paths.size(),
                String[].class);

        Cursor cursor = ApplicationManager.getInstance().getContext()
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }

        return size;
    }

    /**
     * Goes one year back from now through Calendar.add, keeping the time of day.
     */
    public Date getLastYearDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);

        LogHelper.log(TAG, 1,
                "getLastYearDate : " + calendar.getTime());
        return calendar.getTime();
    }

    /**
     * Calendar.add clamps the day when the previous month is shorter, so the 31st becomes that
     * month's last day.
     */
    public Date getLastMonthDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);

        LogHelper.log(TAG, 1,
                "getLastMonthDate : " + calendar.getTime());
        return calendar.getTime();
    }

    /**
     * Adding -7 to DAY_OF_MONTH rolls back across month and year boundaries, giving seven days
     * back at the same time of day.
     */
    public Date getLastWeekDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        LogHelper.log(TAG, 1,
                "getLastWeekDate : " + calendar.getTime());
        return calendar.getTime();
    }

    /**
     * Each update method recomputes its bucket from MediaStore, stores it in the field
     * checkForPhotos reads, and returns it.
     */
    public long updateLastYearSize() {
        Date oneYearOld = getLastYearDate();
        lastYearSize = getImagesSizeTilDate(oneYearOld);
        return lastYearSize;
    }

    public long updateLastMonthSize() {
        Date oneMonthOld = getLastMonthDate();
        lastMonthSize = getImagesSizeTilDate(oneMonthOld);
        return lastMonthSize;
    }

    public long updateLastWeekSize() {
        Date oneWeekOld = getLastWeekDate();
        lastWeekSize = getImagesSizeTilDate(oneWeekOld);
        return lastWeekSize;
    }

    /**
     * Shows the move-photos card at most once per 24 hours. It requires storage permissions, at
     * least one non-empty bucket, and at least one non-empty bucket smaller than the free external
     * space.
     */
    private void checkForPhotos() {

        if (DeviceInfo.isKitKat()) {
            LogHelper.log(TAG, 1,
                    "checkForPhotos not supported on kitkat and above");
            return;
        }

        if (!MoveDataUtil.hasStoragePermissions()) {
            LogHelper.log(TAG, 1,
                    "checking for photos : permission denied");
            return;
        }
        // check if promo done today?
        long lastShownDate = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec",
                "PREF_MOVE_PHOTOS_SHOWN_DATE", Long.valueOf(-1L));


        LogHelper.log(TAG, 1,
                "checkForPhotos lat shown date : " + new Date(lastShownDate));
        Date currentDate = new Date();
        long dateDiff = (currentDate.getTime() - lastShownDate);
        LogHelper.log(TAG, 1, "date diff" + dateDiff);


        // -1 is the default meaning no card has been shown yet. 86400000 ms is 24 hours, so a card
        // shown 23 hours ago blocks this one, while one shown 25 hours ago does not.
        if (lastShownDate != -1 &&
                dateDiff < 86400000L) {
            LogHelper.log(TAG, 1,
                    "checkForPhotos Card already shown");
            return;
        }

        // All three buckets are refreshed here because the tests below read the fields, not return
        // values.
        updateLastYearSize();
        updateLastMonthSize();
        updateLastWeekSize();

        long freeSpace = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext());


        LogHelper.log(TAG, 1,
                lastYearSize + " : " + lastMonthSize + " : " + lastWeekSize);

        // Example: year 2 GB, month 3 GB and week 3.5 GB, with 2.5 GB free. Photos exist, and the
        // year bucket fits in the free space, so the card is shown even though the larger buckets
        // would not fit.
        boolean hasPhotosTomove = !((lastYearSize <= 0) && (lastMonthSize <= 0) && (lastWeekSize <= 0));
        boolean canMovable;
        canMovable = (lastYearSize > 0 && lastYearSize < freeSpace)
                || (lastMonthSize > 0 && lastMonthSize < freeSpace)
                || (lastWeekSize > 0 && lastWeekSize < freeSpace);

        LogHelper.log(TAG, 1,
                "hasphotosTomove :" + hasPhotosTomove + " : canMovable : " + canMovable);
        if (!(hasPhotosTomove && canMovable)) {
            return;
        }
        // The shown time is saved only after the card is requested, so the next call within 24
        // hours returns early.
        MoveDataUtil.showMoveDataCards(1);
        SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec",
                "PREF_MOVE_PHOTOS_SHOWN_DATE", Long.valueOf(new Date().getTime()));
    }
}
