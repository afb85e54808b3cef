/*
 * Base screen for the gallery vault that manages a secure camera timeout driven by the
 * SECURE_CAMERA intent extra. onCreate and onNewIntent schedule a repeating java.util.Timer when
 * the extra is true, and onStop schedules it again while the mode is on. onStart and onDestroy
 * cancel it, so the countdown runs while the screen is stopped and is cleared when the screen
 * comes back. When the timer fires, SecureCameraTimeoutTask shows a timeout toast and finishes the
 * activity. Activity results are also forwarded to a VaultGalleryFragment in the content
 * container.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.galleryvault.ui.fullscreen.VaultGalleryFragment;

import java.util.Timer;

public class ScrGalleryVaultBaseActivity extends BaseActionBarActivity
{
    /**
     * Latest SECURE_CAMERA value; onStop reads it again to decide whether to start the timeout.
     */
    private boolean secureCameraEnabled;
    private Timer   timeoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        secureCameraEnabled = intent.getBooleanExtra("SECURE_CAMERA", false);
        updateSecureCameraTimer(secureCameraEnabled);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A false extra only updates the flag; any timer already scheduled keeps running.
        secureCameraEnabled = intent.getBooleanExtra("SECURE_CAMERA", false);
        updateSecureCameraTimer(secureCameraEnabled);
    }

    private void updateSecureCameraTimer(boolean secureCameraSet)
    {
        if (secureCameraSet)
        {
            addOverflowButton();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        countOverflowItems();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared on each resume; setPasswordPromptSuppressed can set it again afterwards.
        passwordPromptSuppressed = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (secureCameraEnabled)
        {
            addOverflowButton();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // Only a VaultGalleryFragment in the content container receives the forwarded result; any
        // other fragment, or an empty container, gets nothing.
        Fragment fragmetn = fm.findFragmentById(ViewIds.content);
        if (fragmetn != null)
        {
            if (fragmetn instanceof VaultGalleryFragment)
            {
                ((VaultGalleryFragment) fragmetn).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void setPasswordProtected(boolean status)
    {
        this.passwordProtected = status;
    }

    @Override
    public void setPasswordPromptSuppressed(boolean flag)
    {
        passwordPromptSuppressed = flag;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        countOverflowItems();
    }

    private void addOverflowButton()
    {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Setting secure camera time out");
        // Cancelling first keeps at most one timer alive; otherwise a repeated call would leave
        // the earlier timer firing as well.
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        try
        {
            timeoutTimer = new Timer();
            // The first run comes after 60000 ms and later runs follow every 60000 ms until the
            // timer is cancelled; each run shows a toast and finishes the activity.
            timeoutTimer.schedule(new SecureCameraTimeoutTask(this), 60000L, 60000L);
        }
        catch (Exception exception)
        {
            // On failure the field stays null, so countOverflowItems has nothing to cancel.
            timeoutTimer = null;
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "Error while Setting secure camera time out", exception);
        }
    }

    private void countOverflowItems()
    {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Removing secure camera time out timer");
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
