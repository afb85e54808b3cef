package com.bratavio.platform.services;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultUpgrader;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultMoveToVault;

import java.io.IOException;

/**
 * Gallery Vault Service as part of SDK, to start,stop(life cycle) as a part of service,
 * to process SDK events
 */

public class GalleryVaultService
        implements
        TransactionListener,
        Handler2, //
        UpdateListener {

    /**
     * Left empty; work is done in onStarted and onStart.
     */
    @Override
    public void onFinished() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStarted() {
        /*
         * Enable MoveToVault activity by default.
         */
        setMoveToVaultEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailed() {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Service : on deinitialize");

        /*
         * Only when the build info is missing or not loaded.
         */
        final EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // Runs only when build info is null or not loaded; a loaded build leaves the component and
        // vault alone.
        if (null == buildInfo || !buildInfo.isActivatedOnServer()) {
            /*
             * Disable the MoveToVault component.
             */
            setMoveToVaultEnabled(false);
            // The vault is set up only after MoveToVault has been disabled.
            GalleryVaultController.setupVault(ApplicationManager.getAppContext());
        }
    }

    /**
     * Starts the service: registers for screen events and removes the temporary folder.
     */
    @Override
    public void onStart() {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Service : start");
        // onStop unregisters with the same 1000 argument, so the two calls must stay matched.
        ScreenStateMonitor.getInstance().register(this, 1000);

        /*
         * Delete the qhScTemp folder if present
         */
        try {
            // Any exception here, including from the storage path, is ignored so that start-up
            // still completes.
            final StorageFile directory = new StorageFile(Environment.getExternalStorageDirectory() + "/qhScTemp");
            if (directory.exists()) {
                directory.delete(ApplicationManager.getInstance().getContext());
            }
        } catch (Exception ex) {

            /*
             * No need to do anything.
             */

        }
    }

    /**
     * Stops the service and unregisters from screen events.
     */
    @Override
    public void onStop() {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Service : stop");
        // Undoes the register call made in onStart.
        ScreenStateMonitor.getInstance().unregister(this, 1000);
    }

    /**
     * Invoked when the service gets the event
     *
     * @param event This event that is notified to the component
     * @param obj   This object that is required to process this event
     * @return the return code back to sender
     */
    @Override
    public int handle(int event, Object obj) {
        // Event 43 returns 2 even when the delete fails; all other events return 3.
        int retVal = 3;
        switch (event) {
            case 43:
                try {
                    GalleryVaultController.deleteSharedMedia(ApplicationManager.getInstance().getContext(), null);
                } catch (IOException ioException) {
                    // Delete errors are only logged; the StorageException log includes its code.
                    LogHelper.log("CAT_GALLERY_VAULT", 3, "Service : eventNotify : IoException");
                } catch (StorageException storageException) {
                    LogHelper.log("CAT_GALLERY_VAULT", 3,
                            "Service : eventNotify : QhFileException" + storageException.getCode());
                }
                retVal = 2;
                break;

            default:
                break;
        }

        return retVal;
    }

    /**
     * private method to change the state of ScrGalleryvaultMoveToVault activity.
     *
     * @param isEnable true to enable the activity, false to disable it.
     */
    private void setMoveToVaultEnabled(boolean isEnable) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Service : enableDisableComponent : enable: " + isEnable);
        final ComponentName componentName = new ComponentName(ApplicationManager.getInstance().getContext(),
                ScrGalleryVaultMoveToVault.class);
        if (isEnable) {
            // DONT_KILL_APP keeps the process running when the state changes; the state is always
            // set explicitly, never back to the default.
            ApplicationManager.getInstance().getContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            ApplicationManager.getInstance().getContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Invoked when an upgrade is triggered
     *
     * @param lastVersion The version upgraded from
     * @param newVersion  The version upgraded to
     */
    @Override
    public void onUpdate(int lastVersion, int newVersion) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault Service : onUpgrade : " + lastVersion + " " + newVersion);

        // Upgrade errors are logged and not rethrown, so an upgrade run is not aborted here.
        try {
            GalleryVaultUpgrader.getInstance().upgradeIfNeeded(lastVersion, newVersion);
        } catch (Exception exception) {
            LogHelper.logException("CAT_GALLERY_VAULT", 1, "Error in Gallery Vault Service onUpgrade", exception);
        }
    }
}
