package com.bratavio.platform.galleryvault.ui.activities;

import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.UiUtils;

import java.util.TimerTask;

/**
 * Closes the activity after the secure camera session times out.
 */
class SecureCameraTimeoutTask extends TimerTask
{
    final ScrGalleryVaultBaseActivity activity;

    /**
     * Instantiates a new secure camera task.
     * 
     * @param activity
     *            the activity
     */
    SecureCameraTimeoutTask(ScrGalleryVaultBaseActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Closes the activity when the secure camera session times out.
     * 
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run()
    {
        // Runs on the Timer thread, not the main thread; the log shows which one.
        LogHelper.log("CAT_GALLERY_VAULT", 1, " Thread : " + Thread.currentThread().getName());
        UiUtils.showSuccessToast(GalleryVaultResources.msg_secure_camera_timeout, Toast.LENGTH_LONG);
        // The Timer repeats every 60 seconds, so this runs again until the timer is cancelled.
        activity.finish();
    }
}
