/*
 * Static helpers for the backup screens: turning server and photo storage figures into percentages
 * and coarse levels, joining selected category labels, checking connectivity with an optional
 * no-network dialog, opening the system backup settings, and posting notifications. Notification
 * helpers resolve resource ids to strings and feed one NotificationBuilder path, while
 * addPurchaseCardInBackground hands the server-space check to PurchaseCardRunnable on its own
 * thread.
 */
package com.bratavio.platform.backup.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.transfer.model.BlockBatch;

public class BackupHelper
{
    /**
     * Maps a percentage to one of three levels: 15 or below gives 0, 16 to 50 gives 1, and
     * anything higher gives 2. For example, 30 maps to 1, and negative values map to 0.
     */
    public static int percentToLevel(int percent)
    {
        int level = 2;
        if (percent <= 15)
        {
            level = 0;
        }
        else if ((percent > 15) && (percent <= 50))
        {
            level = 1;
        }

        return level;
    }

    /**
     * Returns the SDK config's cursor as a truncated percentage of its offset; for example, 300
     * over 1000 gives 30.
     */
    public static int getServerSpacePercent()
    {
        BlockBatch sdkConfig = BackupController.getSdkConfig();

        long used = sdkConfig.getCursor();
        long max = sdkConfig.getOffset();

        LogHelper.log("BACKUP", 1, "Helper: server space:  " + used + " max space:" + max);

        float ratio = (float) used / max;
        int percent = (int) (ratio * 100);
        return percent;
    }

    /**
     * Sums the size column of each row the external image query returns and gives that total as a
     * truncated percentage of total device storage. For example, 2 GB of photos on 32 GB gives
     * 6.25, which is returned as 6.
     */
    public static int getPhotoSpacePercent()
    {
        float percentGain = 0;
        // Photos
        Uri image_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.SIZE};

        Cursor c = null;
        LogHelper.log("BACKUP", 3, "Backup Helper : calculating Photos Size In Percent");
        try
        {
            c = ApplicationManager.getInstance().getContext().getContentResolver().query(image_uri, projection, null, null, null);
            long size = 0;
            if (c != null)
            {
                while (c.moveToNext())
                {
                    size += c.getInt(0);
                }
            }

            LogHelper.log("BACKUP", 1, "Backup Helper : Total photo size :" + size + " total device storage :" + StorageUtils.getTotalSize(ApplicationManager.getAppContext()));
            // With no images or a null cursor, the division is skipped and 0 is returned.
            if (size > 0)
            {
                percentGain = size / (float) StorageUtils.getTotalSize(ApplicationManager.getAppContext()) * 100;
            }

        }
        catch (Exception e)
        {
            // Errors are logged rather than thrown, so callers get 0 when the query or the storage
            // lookup fails.
            LogHelper.logException("BACKUP", 5, "Backup Helper : Error while calculating photo size in percent", e);
        }
        finally
        {
            // The cursor is closed on every path, including after an exception.
            if (c != null)
            {
                c.close();
            }
        }

        LogHelper.log("BACKUP", 1, "Backup Helper : Photo percent Gain :" + percentGain);

        return (int) percentGain;
    }

    /**
     * Opens the system's backup and reset screen. The new-task flag lets it start from a
     * non-activity context, and a null intent or a launch failure only leads to logging.
     */
    public static void openBackupSettings(Context context)
    {
    	try{
    		Intent intent = UiUtils.getBackupAndResetIntent(false, new int[]{Intent.FLAG_ACTIVITY_NEW_TASK});
			if(null != intent)
			{
				context.startActivity(intent);
			}
    	}  
    	catch(Exception e)
    	{
    		LogHelper.logException("BACKUP", 5, "Error launching system's \"Backup and reset\" screen",e);
    	}
    }

    /**
     * Joins the labels of the selected categories with '/', where indexes 0 to 5 stand for
     * contacts, calendar, SMS, pictures, music and videos, so selected may hold at most six
     * entries. For {true, false, true} the result is the contacts label, a slash, then the SMS
     * label; with nothing selected the result is empty.
     */
    public static String selectedCategoryLabels(boolean[] selected)
    {
        String str = "";
        int[] labels = {BackupStrings.lbl_bkup_contacts, BackupStrings.lbl_bkup_calendar, BackupStrings.lbl_bkup_sms,
                BackupStrings.lbl_bkup_picture, BackupStrings.lbl_bkup_music, BackupStrings.lbl_bkup_videos};

        for (int i = 0; i < selected.length; i++)
        {
            if (selected[i])
            {
                str += (ResourceUtils.getString(labels[i]) + "/");
            }
        }

        // Drops the trailing slash left by the last appended label.
        if (str.length() > 0)
        {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }

    /**
     * Runs the purchase-card check on a new thread because it reads server usage and secure
     * preferences.
     */
    public static void addPurchaseCardInBackground()
    {
        new Thread(new PurchaseCardRunnable()).start();
    }

    /**
     * Returns false when there is no network connection, first showing the no-network dialog over
     * fragment if a fragment is given and the factory produced a dialog; otherwise it returns
     * true.
     */
    public static boolean ensureInternetAvailable(BaseFragment fragment)
    {
        boolean connectedToNetwork = true;
        if (!NetworkUtils.isConnected(ApplicationManager.getAppContext()))
        {
            if (fragment != null)
            {
                BaseDialogFragment dialog = NetworkErrorDialogFactory.createNoNetworkDialog();
                if (dialog != null)
                {
                    fragment.openScreen(dialog, null);
                }
            }

            LogHelper.log("BACKUP", 3, "Backup Helper : Internet not available");
            connectedToNetwork = false;
        }

        return connectedToNetwork;
    }

    /**
     * Joins labels the same way as the boolean overload, but an entry counts as selected only when
     * it equals 1.
     */
    public static String selectedCategoryLabels(int[] selected)
    {
        String str = "";
        int[] labels = {BackupStrings.lbl_bkup_contacts, BackupStrings.lbl_bkup_calendar, BackupStrings.lbl_bkup_sms,
                BackupStrings.lbl_bkup_picture, BackupStrings.lbl_bkup_music, BackupStrings.lbl_bkup_videos};

        for (int i = 0; i < selected.length; i++)
        {
            if (1 == selected[i])
            {
                str += (ResourceUtils.getString(labels[i]) + "/");
            }
        }

        if (str.length() > 0)
        {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }

    /**
     * Resolves each string resource id to text, then delegates to showNotification with the given
     * type.
     */
    private static void showResourceNotification(int notificationId, int textId, int titleId, int tickerId, int SubtitleId, int summaryTextId, int number,
                                                 NotificationType notificationType)
    {
        String text = ResourceUtils.getString(textId);
        String title = ResourceUtils.getString(titleId);
        String ticker = ResourceUtils.getString(tickerId);
        String subTitle = ResourceUtils.getString(SubtitleId);
        String summaryText = ResourceUtils.getString(summaryTextId);
        showNotification(notificationId, text, title, ticker, subTitle, summaryText, number, notificationType);
    }

    private static void showNotification(int notificationId, String text, String title, String ticker, String subTitle, String summaryText, int number,
                                         NotificationType notificationType)
    {
        // A fresh builder on each call carries the id, the texts and the badge number to
        // NotificationHelper, which shows it using the application manager's context.
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(notificationId);
        builder.setText(text);
        builder.setTitle(title);
        builder.setTicker(ticker);
        builder.setSubTitle(subTitle);
        builder.setSummaryText(summaryText);
        builder.setNumber(number);
        NotificationHelper.showNotificationWithCallback(ApplicationManager.getInstance().getContext(), builder, notificationType);
    }

    /**
     * Posts an INFORMATION notification from ready-made strings.
     */
    public static void showInfoNotification(int notificationId, String text, String title, String ticker, String subTitle, String summaryText, int number)
    {
        showNotification(notificationId, text, title, ticker, subTitle, summaryText, number, NotificationType.INFORMATION);
    }

    /**
     * Posts a CARD notification whose texts come from string resource ids.
     */
    public static void showCardNotification(int notificationId, int textId, int titleId, int tickerId, int subTitleId, int summaryTextId, int number)
    {
        showResourceNotification(notificationId, textId, titleId, tickerId, subTitleId, summaryTextId, number, NotificationType.CARD);
    }

}
