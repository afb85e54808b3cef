/*
 * Builds the dashboard card that shows how much storage is free, and offers helpers for the
 * storage screen. getStoragePercent sums free and total space over internal and external storage,
 * getStorageState maps that percent to state 0, 1 or 2 using thresholds from integer resources,
 * and getStateLabelRes maps the state to a label string. openStorageBackStack opens the storage
 * summary over the dashboard and menu, and canProceedWithStorage checks backup, data moves and
 * secure delete before any storage work.
 */
package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.storage.IntegerResources;
import com.bratavio.platform.storage.StringRes;
import com.bratavio.platform.storage.ui.activities.ScrStorageSummary;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class StorageCardHelper {

    /**
     * The values chain in order: the percent feeds the state, the state feeds the label, and all
     * three plus the intent go into one action entry whose text argument is the percent with a "%"
     * suffix.
     */
    public static Object createStorageCard() {
        final int storagePercent = getStoragePercent();
        final int storageState = getStorageState(storagePercent);
        final int stateLabelRes = getStateLabelRes(storageState);
        final Intent storageIntent = new Intent(ApplicationManager.getInstance()
                .getContext(), ScrStorageSummary.class);

        // The intent is started from the application context rather than an Activity, and Android
        // needs FLAG_ACTIVITY_NEW_TASK for that; SINGLE_TOP reuses a summary screen already on top
        // instead of stacking a second one.
        storageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        storageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final DashboardActionEntry dashboardActionEntry = DashboardEntry.createAction(
                3,
                StringRes.title_storage,
                storageState, stateLabelRes,
                StringRes.storage_msg_percent_available,
                new String[] {
                        storagePercent + "%"
                }, storageIntent);

        // The entry is only marked checked when code 12 is supported and the premium check passes;
        // otherwise it stays at whatever createAction set.
        if (FeatureFlags.isSupportedCode(12)
                && (!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()
                || ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver())) {
            dashboardActionEntry.setChecked(true);
        }
        String[] storagePermissions = new String[] {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "L_WRITE_SD_CARD",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
                "android.permission.SEND_SMS",
                "android.permission.READ_SMS",
                "android.permission.GET_ACCOUNTS",
        };
        dashboardActionEntry.setLegacyLabels(storagePermissions);
        return dashboardActionEntry;
    }

    public static int getStorageTitleRes() {
        int level = StringRes.storage_title_internal_only;
        // The combined internal and external title is chosen only when the device reports
        // removable storage.
        if (DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
            level = StringRes.storage_title_internal_and_external;
        }
        return level;
    }

    /**
     * With storage_min_value 20 and storage_max_value 60, a percent of 45 gives 1, 75 gives 2, and
     * 10 gives 0, unless total free space is above storage_threshold, in which case 10 gives 1.
     */
    public static int getStorageState(int percent) {
        int state = 0;

        final long thresHold = ResourceUtils.getInteger(IntegerResources.storage_threshold);
        final int redThresHold = ResourceUtils.getInteger(IntegerResources.storage_min_value);
        final int greenThresHold = ResourceUtils.getInteger(IntegerResources.storage_max_value);

        if (percent > redThresHold) {
            if (percent > redThresHold && percent <= greenThresHold) {
                state = 1;
            } else {
                state = 2;
            }

        } else {
            // A low percent can still be ok if the absolute free space is large, as on a very big
            // disk.
            if (StorageUtils.getTotalAvailableSpace2(ApplicationManager.getAppContext(), true) > thresHold) {
                state = 1;
            }
        }
        return state;
    }

    /**
     * Works like getStorageState without the free-space fallback, so any percent at or below
     * storage_min_value always gives 0.
     */
    public static int getStorageLevel(int percent) {
        final int redThresHold = ResourceUtils.getInteger(IntegerResources.storage_min_value);
        final int greenThresHold = ResourceUtils.getInteger(IntegerResources.storage_max_value);
        int level = 0;
        if (percent > redThresHold) {
            if (percent > redThresHold && percent <= greenThresHold) {
                level = 1;
            } else {
                level = 2;
            }
        }
        return level;
    }

    public static int getStoragePercent() {
        final long totalSize = StorageUtils.getAllExternalTotalSpace(ApplicationManager.getAppContext())
                + StorageUtils.getAllInternalTotalSpace(ApplicationManager.getAppContext());

        final long avilSize = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext())
                + StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());

        // The float cast keeps the division from truncating to zero; with 37 free of 128 total
        // this gives 28.9, returned as 28. If no space is reported at all, the result is 0 rather
        // than a division by zero.
        final float percent = totalSize > 0L ? (avilSize / (float) totalSize) * 100f : 0;
        return ((int) percent);
    }

    public static final int getStateLabelRes(final int state) {
        // States 0, 1 and 2 map to low, ok and good; any other value returns -1, so callers must
        // not pass -1 on as a string resource.
        int statelabelRes = StringRes.state_ok;
        switch (state) {
            case 0:
                statelabelRes = StringRes.state_low;
                break;
            case 1:
                statelabelRes = StringRes.state_ok;
                break;
            case 2:
                statelabelRes = StringRes.state_good;
                break;
            default:
                statelabelRes = -1;
        }
        return statelabelRes;
    }

    public static final void triggerStorageRefresh() {
        CleanCacheHelper.applyAutoCleanSchedule();
    }

    public static final boolean isStorageBusy() {
        return CleanCacheHelper.isCleanCacheDue();
    }

    public static void openStorageBackStack() {
        final Context context = ApplicationManager.getAppContext();
        final Intent storageIntent = new Intent(context, ScrStorageSummary.class);
        storageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        storageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final Intent menuIntent = new Intent(context, ScrMenuActivity.class);
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final Intent dashboardIntent = new Intent(context, ScrDashboard.class);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Back stack: dashboard -> menu -> storage summary
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(dashboardIntent);
        taskStackBuilder.addNextIntent(menuIntent);
        taskStackBuilder.addNextIntent(storageIntent);
        // The intents are launched together as one task, so Back from the summary goes to the menu
        // and then to the dashboard.
        taskStackBuilder.startActivities();
    }

    /**
     * Returns true only if each check passes in this order: backup not busy, no data move
     * completed or running, and secure delete state 0. Each failed check after the backup check
     * shows its own short toast.
     */
    public static boolean canProceedWithStorage() {

        // When checkAndNotifyBusy returns true, this method shows no toast of its own and falls
        // through to return false.
        if (!RdmBackupManager.checkAndNotifyBusy()) {
            if (MoveDataUtil.isMoveDataCompleted()) {
                UiUtils.makeToast(StringRes.msg_move_data_external_in_progress,
                        Toast.LENGTH_SHORT);

            } else if (MoveDataUtil.isMoveDataRunning()) {
                UiUtils.makeToast(StringRes.msg_move_data_internal_in_progress,
                        Toast.LENGTH_SHORT);
            } else {
                int status = SecureDeleteHelper.getSecureDeleteState();
                if (0 != status) {
                    // State 2 gets the personal-data message, and any other non-zero state gets
                    // the wipe warning.
                    if (2 == status) {
                        UiUtils.makeToast(StringRes.msg_delete_personal_in_progress,
                                Toast.LENGTH_SHORT);
                    } else {
                        UiUtils.makeToast(StringRes.msg_warn_wipe_in_progress, Toast.LENGTH_SHORT);
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }
}
