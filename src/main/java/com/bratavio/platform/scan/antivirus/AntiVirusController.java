/*
 * Static entry points for the antivirus scanner. They prepare engine files after an app or OS
 * upgrade, schedule and cancel background jobs, move legacy data into current stores, record
 * malware reports and list installed packages. The class has no fields; it reaches the context,
 * build info and databases through ApplicationManager. The longest chain is the system-app scan:
 * scheduleSystemAppScan2 reads a stored trigger time, schedules job 531 through scheduleJob2 and
 * getJobComponent, and falls back to executeSystemAppScan, which scans the list from
 * getSystemApps. The "KEY_SYSTEM_APP_SCAN_TRIGGER" long in "PREF_ANTIVIRUS" is the state these
 * methods share.
 */
package com.bratavio.platform.scan.antivirus;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.mdrs.MalwareReport;
import com.bratavio.mdrs.MdrUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.playservices.jobs.JobRequest;
import com.bratavio.platform.playservices.jobs.JobSchedulerHelper;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.engine.download.DownloadEngineHelper;
import com.bratavio.platform.scan.report2.ScanDbController;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanSettings;
import com.bratavio.platform.scan.antivirus.settings.ExcludedAppList;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.services.ScanGcmTaskService;
import com.bratavio.platform.scan.services.ScanJobSchedulerService;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.AppPrefsAndAssets;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.upload.MalwareDbHelper;
import com.bratavio.sdk.upload.MalwareReporter;
import com.bratavio.scanapi.QHVirusInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class AntiVirusController {
    /**
     * Uses the feature flag to choose how engine files reach the device: with the override on they
     * are downloaded, otherwise the bundled copies are copied. Both paths pass true, and the real
     * work happens in DownloadEngineHelper.
     */
    public static void handleAppAndOsUpgrade() {
        if (FeatureFlags.isOverrideEnabled()) {
            LogHelper.log("SCANNER", 3, "AntiVirusController: handleAppAndOSUpgrade() : Engine files need to download ");
            DownloadEngineHelper.startEngineDownload2(true);
        } else {
            LogHelper.log("SCANNER", 3, "AntiVirusController: handleAppAndOSUpgrade() : Engine files need to copy");
            DownloadEngineHelper.copyEngineFilesAsync(true);
        }
    }

    /**
     * Resolves to an "engine" folder under the app's internal files path. copySelectedEngineFiles2
     * copies into it, and saveMalwareReport hands it to MdrUtil, so both work against the same
     * folder.
     */
    public static String getEngineDirectory() {
        return StorageUtils.getInternalFilePath(ApplicationManager.getAppContext(), "engine");
    }

    /**
     * appInfo is dereferenced with no null check, so callers must pass a non-null value.
     */
    public static void updateExcludedAppList2(AppInfo2 appInfo) {
        LogHelper.log("SCANNER", 3, "AntiVirusController: updateExcludedAppList()");
        // Only packages reported as not found reach removeExcludedApp; every other state does nothing.
        if (appInfo.isNotFound()) {
            LogHelper.log("SCANNER", 3, "AntiVirusController: APPLICATION_UNINSTALLED : Application uninstalled");
            AntivirusSdk.removeExcludedApp(appInfo.getPackageName());
        }
    }

    public static void updateThreatNotification2() {
        LogHelper.log("SCANNER", 3, "AntiVirusController: updateThreatNotification()");
        // Each call starts a new, unpooled thread with a null task argument and returns at once.
        // Callers never wait for the notification update, and repeated calls can run in parallel.
        new Thread(new ApplicationScanResultTask(null)).start();
    }

    /**
     * Returns true only when JobSchedulerHelper.schedule returns without throwing. A non-positive
     * latency or any exception gives false without scheduling, and scheduleSystemAppScan2 relies
     * on that false to run its scan at once.
     */
    public static boolean scheduleJob2(int jobId, ComponentName jobService, long minLatency, boolean persisted, boolean requiresCharging, boolean requiresDeviceIdle, int flags, long triggerTime, PendingIntent pendingIntent) {
        boolean ret = false;
        LogHelper.log("SCANNER", 3, "AntiVirusController: scheduleJob() : JobId: " + jobId);
        // A trigger time at or before now produces a latency of zero or less. The method then
        // rejects it here instead of scheduling a job that is already due.
        if (minLatency <= 0) {
            LogHelper.log("SCANNER", 3, "AntiVirusController: scheduleJob() : Returning as invalid min latency");
        } else {
            try {
                JobRequest job = new JobRequest(jobId, jobService);
                job.setMinLatency(minLatency);
                job.setPersisted(persisted);
                job.setRequiresCharging(requiresCharging);
                job.setRequiresDeviceIdle(requiresDeviceIdle);
                job.setFlags(flags);
                job.setTriggerTime(triggerTime);
                job.setPendingIntent(pendingIntent);
                // Gives the job a five-minute window after its earliest start. For example, a
                // minLatency of 60000 ms sets the max latency to 360000 ms.
                job.setMaxLatency(300000 + minLatency);
                JobSchedulerHelper.schedule(ApplicationManager.getAppContext(), job);
                ret = true;
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "AntiVirusController: scheduleJob()", e);
            }
        }
        return ret;
    }

    public static void cancelJob2(int jobId, PendingIntent pendingIntent) {
        LogHelper.log("SCANNER", 3, "AntiVirusController: cancelJob() : JobId: " + jobId);
        // Builds the request with getJobComponent, the same component that scheduling uses, so the
        // cancel addresses the service the job was registered with. Only jobId and component are
        // set on this request.
        JobSchedulerHelper.cancel(ApplicationManager.getAppContext(), new JobRequest(jobId, getJobComponent(ApplicationManager.getAppContext())), pendingIntent);
    }

    public static ComponentName getJobComponent(Context context) {
        // On Lollipop (API 21) or later, jobs go to the JobScheduler service; older devices use
        // the GCM task service.
        return DeviceInfo.isLollipopOrLater() ? new ComponentName(context, ScanJobSchedulerService.class) : new ComponentName(context, ScanGcmTaskService.class);
    }

    /**
     * Copies each named file from the asset path "engine/<name>" into the internal engine
     * directory. A failed file is logged and the loop moves on, so a failure can leave only some
     * files copied. A null array throws before any copy.
     */
    public static void copySelectedEngineFiles2(String[] fileNames) {
        LogHelper.log("SCANNER", 1, "AntiVirusController: copySelectedEngineFiles()");
        for (String fileName : fileNames) {
            String newName = StorageFile.combinePath(getEngineDirectory(), fileName);
            String oldName = StorageFile.combinePath("engine", fileName);
            LogHelper.log("SCANNER", 1, "AntiVirusController: copySelectedEngineFiles() : oldFileName : " + oldName + " newFileName : " + newName);
            try {
                AppPrefsAndAssets.copyAssetFile(oldName, newName);
            } catch (IOException e) {
                LogHelper.logException("SCANNER", 5, "AntiVirusController: copySelectedEngineFiles()", e);
            }
        }
    }

    /**
     * Moves data from older stores into current ones in this order: three scan tables and the
     * malware hash table, stored schedules, the exclusion list, preferences, and finally the SDK's
     * own data. Each step sits in its own try block, so a failure is logged and the remaining
     * steps still run.
     */
    public static void copyLegacyData2() {
        LogHelper.log("SCANNER", 1, "AntiVirusController : copyLegacyData()");
        Context context = ApplicationManager.getAppContext();
        DatabaseWrapper serverDbWrapper = ApplicationManager.getInstance().getNetworkHelper();
        try {
            // The source is the network helper's database wrapper, and the target is the scan
            // database.
            ScanDbController.getDatabase().copyTable(context, serverDbWrapper, "ScanEvents", true);
        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : Copy Table-ScanEvents", e);
        }
        try {
            ScanDbController.getDatabase().copyTable(context, serverDbWrapper, "ScanTypes", true);
        } catch (Exception e2) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : Copy Table-ScanTypes", e2);
        }
        try {
            ScanDbController.getDatabase().copyTable(context, serverDbWrapper, "VirusProtectionReports", true);
        } catch (Exception e3) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : Copy Table-VirusProtectionReports", e3);
        }
        try {
            // Same copy pattern, but the target is the malware database owned by MalwareDbHelper
            // rather than the scan database.
            MalwareDbHelper.getInstance().getDatabase(context).copyTable(context, serverDbWrapper, "MalwareFileMD5", true);
        } catch (Exception e4) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : Copy Table-ThreatsDB", e4);
        }
        try {
            ArrayList<ScanSchedule> schedules = ScheduleScanSettings.getInstance().getSchedules();
            // A null or empty list skips both the re-adding and the deletion of the settings file.
            if (!(schedules == null || schedules.isEmpty())) {
                Iterator<ScanSchedule> scheduleIterator = schedules.iterator();
                while (scheduleIterator.hasNext()) {
                    ScheduleScanController.addSchedule2(scheduleIterator.next());
                }
                // The settings file is deleted only after every schedule was added. An exception
                // partway through leaves the file in place, so a later run reads all of it again.
                ScheduleScanSettings.getInstance().deleteSettingsFile();
            }
        } catch (Exception e5) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : property to DB-schedule scan", e5);
        }
        try {
            ArrayList<String> excludedApps = ExcludedAppList.getInstance().getPackages();
            if (!(excludedApps == null || excludedApps.isEmpty())) {
                Iterator<String> packageIterator = excludedApps.iterator();
                while (packageIterator.hasNext()) {
                    AntivirusSdk.addExcludedApp(packageIterator.next());
                }
                // Deleted only after all packages were passed to the SDK, following the same rule
                // as the schedule file above.
                ExcludedAppList.getInstance().deleteSettingsFile();
            }
        } catch (Exception e6) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : property to DB-Exclusion list", e6);
        }
        try {
            // A throw here, or on any key below, skips every key after it in this block. Keys
            // already moved stay moved.
            ScanSettings.copyPropertyToPref();
            // Move each legacy "Mobsec" preference into "PREF_ANTIVIRUS" and drop the old entry
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "KEY_BACKGROUND_SCAN_NOW")) {
                // Each key is written only if it exists in the old store, so absent keys never get
                // defaults written into "PREF_ANTIVIRUS". The write comes before the remove, so a
                // failure between the two leaves the value in both stores rather than in neither.
                SecurePrefs.putLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_BACKGROUND_SCAN_NOW", SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_BACKGROUND_SCAN_NOW", Long.valueOf(0L)));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_BACKGROUND_SCAN_NOW");
            }
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SCHEDULE_SCAN_USED")) {
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SCHEDULE_SCAN_USED", SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SCHEDULE_SCAN_USED", false));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SCHEDULE_SCAN_USED");
            }
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ENGINE_FILES_COPIED")) {
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_ENGINE_FILES_COPIED", SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ENGINE_FILES_COPIED", false));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ENGINE_FILES_COPIED");
            }
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES")) {
                SecurePrefs.putString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_CPU_TYPE_ENGINE_FILES", SecurePrefs.getString2(ApplicationManager.getAppContext(), "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES", (String) null));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES");
            }
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "PREF_LIBRARY_ENGINE_FILES")) {
                SecurePrefs.putString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LIBRARY_ENGINE_FILES", SecurePrefs.getString2(ApplicationManager.getAppContext(), "Mobsec", "PREF_LIBRARY_ENGINE_FILES", (String) null));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "PREF_LIBRARY_ENGINE_FILES");
            }
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "KEY_RATE_NOW_DIALOG_SHOWN")) {
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_RATE_NOW_DIALOG_SHOWN", SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_RATE_NOW_DIALOG_SHOWN", false));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_RATE_NOW_DIALOG_SHOWN");
            }
            if (SecurePrefs.contains2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MIPS_ARCHITECTURE")) {
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_MIPS_ARCHITECTURE", SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MIPS_ARCHITECTURE", false));
                SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MIPS_ARCHITECTURE");
            }
        } catch (Exception e7) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : property to pref", e7);
        }
        try {
            // Runs last, after the app-level tables and preferences, with the same network helper
            // wrapper as source.
            AntivirusSdk.copyLegacyData(ApplicationManager.getInstance().getNetworkHelper());
        } catch (Exception e8) {
            LogHelper.logException("SCANNER", 5, "AntiVirusController : copyLegacyData() : Copy SDk data", e8);
        }
    }

    /**
     * Does nothing unless virusInfo is non-null, the build is activated on the server and
     * application statistics are enabled. Otherwise it builds a record through MalwareReporter,
     * adds the app name, and writes it through MdrUtil with device details. Failures are only
     * logged; callers get no result.
     */
    public static void saveMalwareReport(Context context, String fileName, QHVirusInfo virusInfo, String applicationName) {
        LogHelper.log("SCANNER", 3, "AntiVirusControllerdoSaveMalwareReport() : fileName: " + fileName);
        if (virusInfo != null && ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer() && SettingsFacade.isApplicationStatisticsEnabled()) {
            String engineVersion = ApplicationManager.getInstance().getBuildNumber();
            String osVersion = DeviceInfo.getOsVersion();
            String deviceMake = DeviceInfo.getManufacturer();
            String deviceModel = DeviceInfo.getModel();
            boolean rooted = DeviceInfo.isRooted2(ApplicationManager.getAppContext());
            // Formats the virus database timestamp as a 24-hour "yyyy-MM-dd HH:mm:ss" string,
            // using the default locale and time zone.
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(ScanUtil.getVirusDatabaseDate2()));
            MalwareReport report = MalwareReporter.saveMalwareRecord(context, virusInfo, fileName, formattedDate);
            // A null report from MalwareReporter ends the method here, before MdrUtil is touched.
            if (report != null) {
                // A blank or null applicationName leaves whatever name the report already has.
                if (!StringUtils.isBlank(applicationName)) {
                    report.setApplicationName(applicationName);
                }
                MdrUtil mdrHelper = MdrUtil.getInstance(getEngineDirectory(), engineVersion, osVersion, deviceMake, deviceModel, rooted);
                boolean ret = mdrHelper.saveMalwareRecord(report);
                LogHelper.log("SCANNER", 3, "AntiVirusControllerdoSaveMalwareReport() : ret: " + ret);
                if (!ret) {
                    LogHelper.log("MALWARE STAT UPLOAD", 5, "AntiVirusController : Writing malware record to file failed.");
                }
            }
        }
    }

    public static boolean canRunScan() {
        if (DeviceInfo.isLollipopOrLater()) {
            // On Lollipop or later a scan needs every storage permission in the list; one missing
            // permission returns false.
            return PermissionUtil.hasAllPermissions(PermissionConstants.storagePermissions);
        }
        return true;
    }

    public static void runScanInThread(String shellCommand) {
        // Starts a new thread for ApkUploadTask with the given command and returns without
        // waiting.
        new Thread(new ApkUploadTask(shellCommand)).start();
    }

    /**
     * The stored trigger has three states. 0, the default when the key is absent, computes a new
     * time. A positive value reuses the stored time. -1 does nothing. If scheduling fails, the
     * scan runs immediately instead.
     */
    public static void scheduleSystemAppScan2() {
        LogHelper.log("SCANNER", 3, "AntivirusController : scheduleSystemAppScan()");
        long currentMillis = System.currentTimeMillis();
        long triggerTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SYSTEM_APP_SCAN_TRIGGER", Long.valueOf(0L));
        // -1 marks that the system app scan has already been run
        if (-1 != triggerTime) {
            if (triggerTime == 0) {
                // First run: schedule for the same time of day tomorrow
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, captured from
                // the current time.
                int hour = calendar.get(11);
                int minute = calendar.get(12);
                int second = calendar.get(13);
                LogHelper.log("SCANNER", 3, "AntivirusController : scheduleSystemAppScan() : " + hour + " " + minute + " " + second);
                Calendar triggerDateTime = Calendar.getInstance();
                triggerDateTime.setTimeInMillis(System.currentTimeMillis() + 86400000);
                // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and 267 clears MILLISECOND.
                // For example, a call at 14:30:15.500 targets 14:30:15.000 the next day, a latency
                // of 86399500 ms.
                triggerDateTime.set(triggerDateTime.get(1), triggerDateTime.get(2), triggerDateTime.get(5), hour, minute, second);
                triggerDateTime.set(14, 0);
                triggerTime = triggerDateTime.getTimeInMillis();
            }
            LogHelper.log("SCANNER", 3, "AntivirusController : scheduleSystemAppScan() : Trigger Time: " + triggerTime);
            // Job 531 is persisted and requires neither charging nor idle. The latency is the
            // distance from the start of this method to the trigger, so a stored trigger already
            // in the past fails and falls through to an immediate scan.
            if (!scheduleJob2(531, getJobComponent(ApplicationManager.getAppContext()), triggerTime - currentMillis, true, false, false, 0, triggerTime, ScanUiHelper.createCardPendingIntent(3))) {
                LogHelper.log("SCANNER", 3, "AntivirusController : scheduleSystemAppScan() : Failed to schedule");
                executeSystemAppScan();
                return;
            }
            // Saved only after a successful schedule. Later calls then reuse this exact time
            // rather than pushing the scan back by another day.
            SecurePrefs.putLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SYSTEM_APP_SCAN_TRIGGER", Long.valueOf(triggerTime));
        }
    }

    public static void executeSystemAppScan() {
        LogHelper.log("SCANNER", 1, "executeSystemAppScan");
        // The scan is marked as done before the app list is read, so an empty list or a failed
        // startScan still stops any later scheduling.
        SecurePrefs.putLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SYSTEM_APP_SCAN_TRIGGER", Long.valueOf(-1L));
        ArrayList<String> sysApps = getSystemApps();
        // A null or empty list skips startScan, but the -1 marker stays set.
        if (sysApps != null && !sysApps.isEmpty()) {
            // Converts the list to the array that AntivirusSdk.startScan takes. An exception from
            // the SDK is logged and the -1 marker stays in place.
            String[] apps = (String[]) sysApps.toArray(new String[sysApps.size()]);
            try {
                AntivirusSdk.startScan(5, 0, true, apps);
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "executeSystemAppScan: ", e);
            }
        }
    }

    /**
     * Returns null when the package manager returns null or anything throws. It returns an empty
     * list when no package matches.
     */
    public static ArrayList<String> getSystemApps() {
        try {
            List<ApplicationInfo> installedApps = ApplicationManager.getAppContext().getPackageManager().getInstalledApplications(0);
            ArrayList<String> pkgList;
            if (installedApps == null) {
                pkgList = null;
            } else {
                String pkgName = ApplicationManager.getAppContext().getPackageName();
                pkgList = new ArrayList<>();
                for (ApplicationInfo appInfo : installedApps) {
                    // Only system apps (ApplicationInfo.FLAG_SYSTEM), excluding this app's own packages
                    if (!appInfo.packageName.startsWith(pkgName) && (appInfo.flags & 1) != 0) {
                        pkgList.add(appInfo.packageName);
                    }
                }
            }
            return pkgList;
        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "getSystemApps", e);
            return null;
        }
    }

    /**
     * Same walk as getSystemApps but without the system flag, so both user and system packages are
     * returned. The null, empty and exception results match getSystemApps.
     */
    public static ArrayList<String> getInstalledApps() {
        try {
            List<ApplicationInfo> installedApps = ApplicationManager.getAppContext().getPackageManager().getInstalledApplications(0);
            ArrayList<String> pkgList;
            if (installedApps == null) {
                pkgList = null;
            } else {
                String pkgName = ApplicationManager.getAppContext().getPackageName();
                pkgList = new ArrayList<>();
                for (ApplicationInfo appInfo : installedApps) {
                    if (!appInfo.packageName.startsWith(pkgName)) {
                        pkgList.add(appInfo.packageName);
                    }
                }
            }
            return pkgList;
        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "getInstalledApps", e);
            return null;
        }
    }
}
