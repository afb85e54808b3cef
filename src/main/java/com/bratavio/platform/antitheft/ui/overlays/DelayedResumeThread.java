/*
 * Waits two seconds on its own thread, then dismisses the overlay's call dialog if one exists and
 * tells the overlay's paused watcher that the activity is resuming.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;

class DelayedResumeThread extends Thread
{
    final PhoneAtFullScreenBlockOverlay overlay;
    
    DelayedResumeThread(PhoneAtFullScreenBlockOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void run()
    {
        try
        {
            // Any exception, including an interrupt during this sleep, skips both later steps and
            // is only logged.
            Thread.sleep(2000);
            if(overlay.mCallDialog != null)
            {
                overlay.mCallDialog.postDismiss();
            }
            overlay.mPausedWatcher.activityResuming(0);
        }
        catch (Exception ex)
        {
            LogHelper.logException("GENERAL", 5, " ", ex);
        }  
    }
}
