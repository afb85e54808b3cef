/*
 * Queries MediaStore for the most recent image by date taken and shows an info toast if that photo
 * was taken after the fragment's recorded capture time.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.database.Cursor;
import android.provider.MediaStore;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

class LastCapturedPhotoDetector
    implements Runnable
{

    final VaultGalleryFragment owner;

    @Override
    public void run()
    {
        String columns[] = {
            "_id", "_data", "bucket_display_name", "datetaken", "mime_type"
        };
        // Sorting by datetaken in descending order makes the first row the newest photo; a null
        // cursor means no check is made.
        Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken DESC");
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                long photoCapturedTime = cursor.getLong(cursor.getColumnIndex("datetaken"));
                LogHelper.log("CAT_GALLERY_VAULT", 1, (new StringBuilder()).append("Gallery Vault UI : detectLastCapturedPhoto cameraLaunchTime: ").append(owner.lastCaptureTime).append(" photoCapturedTime: ").append(photoCapturedTime).toString());
                // datetaken is in milliseconds since the epoch, so lastCaptureTime must use the
                // same unit for this comparison to hold.
                if(owner.lastCaptureTime < photoCapturedTime)
                    UiUtils.showInfoToast(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_duplicate_photo), 1);
            }
            // Closed only on the non-null path, after the first row has been read.
            cursor.close();
        }
    }

    LastCapturedPhotoDetector(VaultGalleryFragment fragment)
    {
        super();
        owner = fragment;
    }
}
