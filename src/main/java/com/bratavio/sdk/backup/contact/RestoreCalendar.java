package com.bratavio.sdk.backup.contact;

import android.content.Context;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarEventManager;
import com.bratavio.sdk.backup.callback.calendar.CalendarManager;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.io.File;

/**
 * This class is used for restoring calendar backup.
 *
 */
class RestoreCalendar extends BasicRestore
{
    /**
     * Built once when the class loads, so SdkCore must already hold a context by then. The
     * trailing separator lets file names be appended directly.
     */
    private static final String CALENDAR_DIR = BackupManager.getRestorePath(SdkCore.getContext())+ "Calendar"+ File.separator;

    /**
     * Constructor used to initialize the calendar manager.
     *
     * @param logger backup logger.
     */
    RestoreCalendar(BackupLogger logger)
    {
        super( 2 , logger);

        // Devices below Ice Cream Sandwich get CalendarManager; all later versions get
        // CalendarEventManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            contactManager = new CalendarManager();
        }
        else
        {
            contactManager = new CalendarEventManager();
        }
        
    }

    /**
     * This method is used to clean the restore calendar data.
     *
     * @return True if data cleanup is successful
     */
    private boolean clearData()
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.clear() :: Clearing all data");
        // With the cache reference dropped, closeData must not run again until openData sets it.
        cache = null;
        clearRestorePath();
        return true;
    }

    /**
     * This method is used to open the restore cache.
     *
     * @param context The context.
     * @return True if the cache is opened
     */
    private boolean openData(Context context)
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.open() :: Opening all data");
        cache = BackupCache.getInstance();
        cache.open(context);
        return true;
    }

    /**
     * This method is used to close the restore cache and the calendar manager.
     *
     * @return True if closing is successful
     */
    private boolean closeData()
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.close() : Starting calendar close operation");
        cache.close();
        contactManager.close();
        return true;
    }

    @Override
    public boolean isReady(Context context)
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.preOperation() :: Starting pre operation");
        boolean ok = true;
        // Evaluation stops at the first false, so a failed folder creation skips clearing and
        // opening. Clearing runs before opening so the old restore path is gone first.
        if (!ensureStorage(context) || !clearData() || !openData(context))
        {
            LogHelper.log("BACKUP", 1, "Error while clearing/opening/creating restore data/folder");
            ok = false;
        }
        return ok;
    }

    /**
     * This method is used to make the restore calendar folder available.
     *
     * @param context The context.
     * @return True if creation of folder for calendar is successful
     */
    private boolean ensureStorage(Context context)
    {
        return FileUtils.createDirectory(context, CALENDAR_DIR);
    }

    @Override
    public Object downloadFile(Context context, String uid, int category, LoginDetail loginDetail) throws BackupException, ErrorCodeException
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.prepareData() :: Starting prepare data");
        LogHelper.log("BACKUP", 3, "RestoreCalendar.createRestoreData() :: creating restore data");
        // Every call uses this same temporary file inside the calendar folder.
        String rcvLocalPath = CALENDAR_DIR + "temp.txt";
        // Interruption is checked before any download work starts.
        checkInterrupted();
        return super.createBasicData(context, uid, rcvLocalPath, category, loginDetail);
    }

    @Override
    public Object downloadFile(Context context, String uid, int category, LoginDetail loginDetail,boolean isRetry) throws ErrorCodeException
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.restoreData() :: Starting restore data");
        return super.restoreBasicData(context);
    }

   
    @Override
    public boolean isAvailable(Context context)
    {
        LogHelper.log("BACKUP", 3, "RestoreCalendar.postOperation() :: Starting contact post operation");
        boolean ok = true;
        // The folder is deleted first. closeData must come before clearData, which nulls the
        // cache. Closing and clearing still run if deletion fails.
        boolean deleted = cleanupStorage(context);
        if (!closeData() || !clearData() || !deleted)
        {
            LogHelper.log("BACKUP", 1,  "Calendar :: Error while deleting/closing/clearing restore data/folder");
            ok = false;
        }
        return ok;
    }

    /**
     * This method is used to delete the restore calendar folder.
     *
     * @param context The context.
     * @return True if deletion of folder for calendar is successful
     */
    private boolean cleanupStorage(Context context)
    {
        return FileUtils.deleteDirectory(context, CALENDAR_DIR);
    }
}
