package com.bratavio.platform.antitheft.backend;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.java.asset.PathNullException;
import com.bratavio.lib.file.StorageException;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.utils.NoMemoryException;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;

/**
 * An intruder photo was taken: notification 5001 offers to share it, and the photo is sent as a
 * snap response (ImageCaptureTask) to the caller that the command queue holds.
 */
public class IntruderNotifier {

    /** The snap command built for the last intruder photo. */
    public static ATCommand atCommand;

    public static PhotoRecord lookup(String directory, String fileName)
            throws PathNullException, NoMemoryException, StorageException, IOException {
        if (directory == null || fileName == null) {
            throw new PathNullException();
        }
        File file = new File(directory, fileName);
        if (!file.exists()) {
            throw new StorageException("image not found: " + file);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + file);
        }
        PhotoRecord record = new PhotoRecord();
        record.directory = directory;
        record.fileName = fileName;
        record.storageType = bounds.outWidth;
        record.fileId = bounds.outHeight;
        return record;
    }

    public static void onIntruderCaptured(String imagePath) {
        Context context = ApplicationManager.getAppContext();
        Intent share = new Intent("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE_SHARE")
                .setPackage(context.getPackageName())
                .putExtra("KEY_AT_INTRUDER_IMAGE_PATH", imagePath);
        String title = ResourceUtils.getString(AntiTheftStrings.at_setting_title_view_intruder);
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(5001);
        builder.setTitle(title);
        builder.setText(title);
        builder.setSmallIcon(AntiTheftDrawables.ic_appicon);
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getBroadcast(context, 5001, share,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationHelper.showNotification(context, builder);
        new Thread(new ImageCaptureTask(imagePath)).start();
    }
}
