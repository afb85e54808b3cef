/*
 * Decides whether an automatic backup may run, chooses its input types and hands a BackupInput to
 * the BackupController singleton. runAutoBackup passes through gates in order: feature 7 must be
 * supported, a network connection must exist, the controller must report error code -1, and it
 * must not be busy. The six selections come from BackupSettings. The type-2 connection status then
 * decides whether the media inputs are included or queued as pending flags. filterByPermissions
 * then clears any input whose runtime permissions are missing. The controller receives the result
 * even when every slot ends up 0.
 */
package com.bratavio.platform.backup.auto;

import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.sdk.backup.model.BackupInput;

public class AutoBackupRunner {

    /**
     * Nothing is returned; each outcome is either a log line or a call on the controller.
     */
    public void runAutoBackup() {
        LogHelper.log("BACKUP", 3, "Starting Automatic backup ...");

        if(!ApplicationManager.getInstance().isFeatureSupported(7)) {
            LogHelper.log("BACKUP", 5, "Automatic backup failed : Service is not licensed");

        } else {
            if (!NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
                LogHelper.log("BACKUP", 1, "Automatic backup failed : Internet not available so setting flag");
                // No backup is started on this path. The only effect is the controller's flag for an
                // auto backup that failed for want of internet.
                BackupController.getInstance().setAutoBackupFailDueToInternet(true);

            } else {
                // Any value other than -1 stops the run here, before the busy check and before any
                // settings are read.
                int errorCode = BackupController.getInstance().getErrorCode();
                if (-1 != errorCode) {
                    LogHelper.log("BACKUP", 1, "Automatic backup failed : Some backup operation is in progress  ErrorCode : " + errorCode);

                } else if (BackupController.getInstance().isBusy(false)) {
                    LogHelper.log("BACKUP", 1, "Automatic backup failed : SecureDelete/MoveData is in progress ");

                } else {
                    // Indices 0 to 5 are, in order, general, calendar, SMS, picture, music and
                    // video, the same order filterByPermissions uses for its array slots.
                    boolean doGeneralBackup = BackupSettings.isSelected(0);
                    boolean doCalendarBackup = BackupSettings.isSelected(1);
                    boolean doSMSBackup = BackupSettings.isSelected(2);
                    boolean doPictureBackup = BackupSettings.isSelected(3);
                    boolean doMusicBackup = BackupSettings.isSelected(4);
                    boolean doVideoBackup = BackupSettings.isSelected(5);
                    int[] inputList;
                    // Check Wifi availability, if available do all selected backup
                    // else store all non-multimedia input and queue multimedia input for next Wifi cycle
                    if (NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), 2) == 0) {
                        LogHelper.log("BACKUP", 1, "Automatic backup : WiFi available so starting backup for all input");
                        // Media inputs are only passed through here when the type-2 status is 0.
                        inputList = filterByPermissions(doGeneralBackup, doCalendarBackup, doSMSBackup,
                                doPictureBackup, doMusicBackup, doVideoBackup);
                    } else {
                        LogHelper.log("BACKUP", 1, "Automatic backup : WiFi unavailable so starting backup for basic input");
                        inputList = filterByPermissions(doGeneralBackup, doCalendarBackup, doSMSBackup,
                                false, false, false);
                        // Each skipped media type leaves its own flag value: picture 1, music 2,
                        // video 4. If picture and video were selected, addPendingFlag is called
                        // with 1 and then with 4.
                        if (doPictureBackup) BackupController.getInstance().addPendingFlag(1);
                        if (doMusicBackup) BackupController.getInstance().addPendingFlag(2);
                        if (doVideoBackup) BackupController.getInstance().addPendingFlag(4);
                    }

                    // The input is built unencrypted and marked automatic, so the controller can
                    // tell it apart from a user-started backup.
                    BackupInput backupInput = new BackupInput(8, 2);
                    backupInput.setInputTypes(inputList);
                    backupInput.setEncrypted(false);
                    backupInput.setAutomaticBackup(true);
                    BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), backupInput);
                }
            }
        }
    }

    // Permissions take precedence over the selected inputs for auto backup
    private int[] filterByPermissions(boolean backupOptionGeneral, boolean backupOptionCalendar, boolean backupOptionMessage,
                                      boolean backupOptionImage, boolean backupOptionAudio, boolean backupOptionVideo) {
        // M onwards do permission check
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            // Below API level 23 none of these checks run, and every selection passes through
            // unchanged.
            if (backupOptionGeneral) {
                if (!PermissionUtil.hasAllPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")) {
                    LogHelper.log("BACKUP", 1, "Automatic backup : Skip contact as permission is denied");
                    backupOptionGeneral = false;
                }
            }

            if (backupOptionCalendar) {
                if (!PermissionUtil.hasAllPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")) {
                    LogHelper.log("BACKUP", 1, "Automatic backup : Skip calendar as permission is denied");
                    backupOptionCalendar = false;
                }
            }

            if (backupOptionMessage) {
                // SMS needs the contacts permissions as well as READ_SMS. A denied contacts
                // permission therefore clears both slot 0 and slot 2.
                if (!PermissionUtil.hasAllPermissions("android.permission.READ_SMS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")) {
                    LogHelper.log("BACKUP", 1, "Automatic backup : Skip SMS as permission is denied");
                    backupOptionMessage = false;
                }
            }

            // All three media types share one storage check, so a single denial clears picture,
            // music and video together.
            if (backupOptionImage || backupOptionAudio || backupOptionVideo) {
                if (!PermissionUtil.hasAllPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    LogHelper.log("BACKUP", 1, "Automatic backup : Skip media as permission is denied");
                    backupOptionImage = backupOptionAudio = backupOptionVideo = false;
                }
            }
        }

        // Each slot is 1 for included and 0 for excluded. For example, general and SMS selected on
        // API 23+ with contacts permission denied gives {0,0,0,0,0,0}, because SMS also needs the
        // contacts permissions.
        int[] backupInput = new int[6];
        backupInput[0] = backupOptionGeneral ? 1 : 0;
        backupInput[1] = backupOptionCalendar ? 1 : 0;
        backupInput[2] = backupOptionMessage ? 1 : 0;
        backupInput[3] = backupOptionImage ? 1 : 0;
        backupInput[4] = backupOptionAudio ? 1 : 0;
        backupInput[5] = backupOptionVideo ? 1 : 0;
        return backupInput;
    }
}
