/*
 * Reacts to vault lifecycle and application events through ApplicationManager notifiers. onStart
 * and onStop clear notification 4500 and add or remove this object as notifier 51 with value 1000.
 * onFinished registers notifier 6; its event 93 registers the alarm, creates the vault and secure
 * camera shortcuts, then unregisters it. Event 102 checks the contact, gallery and document vaults
 * and, on a server-activated build with any data found, opens the restore dialog. onUpdate
 * recreates the secure camera shortcut on qualifying upgrades.
 */
package com.bratavio.platform.services;

import android.content.Intent;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.DocumentVaultBridge;
import com.bratavio.platform.alerts.GalleryVaultUtils;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.VaultUiHelper;
import com.bratavio.platform.vault.ui.activities.ScrVaultRestorePrivateDataDialog;

public class VaultService implements TransactionListener, EventListener, Handler2, UpdateListener {
    @Override
    public void onStart() {
        LogHelper.log("VAULT", 3, "VaultService : start()");

        // Notification 4500 is cancelled on both start and stop, so it is gone whichever way the
        // service changes state.
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 4500);
        // This registration is paired with the removeNotifier in onStop, which must pass the same
        // 51, listener and 1000 to undo it.
        ApplicationManager.getInstance().addNotifier(51, this, 1000);

    }

    @Override
    public void onStop() {
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 4500);
        ApplicationManager.getInstance().removeNotifier(51, this, 1000);

    }

    @Override
    public void onFinished() {
        LogHelper.log("VAULT", 3, "VaultService : onFirstRun()");
        // Event 93 handling later calls removeNotifier with this same id 6, listener and value 0.
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public int handle(int id, Object arg) {
        switch (id) {
            case 93:
                LogHelper.log("VAULT", 1, "VaultService : After Registration event received");

                // The alarm is registered before the shortcuts are created, and the notifier is
                // removed last, once this setup has run.
                VaultHelper.registerAlarm();

                LogHelper.log("VAULT", 3, "VaultService : Create Shortcut after Activation");
                VaultUiHelper.createVaultShortcut(false);
                VaultUiHelper.createSecureCameraShortcut(false);
                // Removing notifier 6 here means the activation setup runs at most once for each
                // registration made in onFinished.
                ApplicationManager.getInstance().removeNotifier(6, this, 0);

                return 2;
            case 102:
                LogHelper.log("VAULT", 1, "VaultService : Device admin deactivated event received");
                boolean isContactVaultDataPresent = false;
                boolean isGalleryVaultDataPresent = false;
                boolean isDocumentVaultDataPresent = false;
                // Each check is guarded on its own, so an exception in one leaves the other checks
                // to run and only that check's flag stays false.
                try {
                    isContactVaultDataPresent = PrivacyProtectionUtil.hasPrivateContacts();
                }catch (Exception e){
                    LogHelper.log("VAULT", 1, "VaultService : contact vault check failed: " + e);
                }
                try {
                    isGalleryVaultDataPresent = GalleryVaultUtils.hasMediaInDatabase();
                }catch (Exception e){
                    LogHelper.log("VAULT", 1, "VaultService : gallery vault check failed: " + e);
                }
                try {
                    isDocumentVaultDataPresent = DocumentVaultBridge.isDocumentVaultEnabled();
                }catch (Exception e){
                    LogHelper.log("VAULT", 1, "VaultService : document vault check failed: " + e);
                }
                LogHelper.log("VAULT", 1, "VaultService : isContactVaultDataPresent: " + isContactVaultDataPresent +
                        " isGalleryVaultDataPresent: " + isGalleryVaultDataPresent +
                        " isDocumentVaultDataPresent: " + isDocumentVaultDataPresent);
                LogHelper.log("VAULT", 1, "VaultService : isActivated: " +
                        ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer());

                // The dialog opens only when both conditions hold. For example, an activated build
                // with only gallery media found still opens it, while an unactivated build with
                // all three flags true does not.
                if (ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()) {
                    if (isContactVaultDataPresent ||
                            isGalleryVaultDataPresent ||
                            isDocumentVaultDataPresent) {
                        LogHelper.log("VAULT", 1, "VaultService: Show restore dialog");
                        final Intent appIntent = new Intent(ApplicationManager.getInstance().getContext(), ScrVaultRestorePrivateDataDialog.class);
                        // The new-task flag lets startActivity launch the dialog even when the
                        // context is not an Activity.
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationManager.getInstance().getContext().startActivity(appIntent);
                    }
                }

                // Returns 3 whether or not the dialog was shown.
                return 3;
        }
        return 3;
    }

    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log("VAULT",1,"onUpgrade() : "+oldVersion+" "+newVersion);

        // Only upgrades from version 3 or older recreate the secure camera shortcut
        if(oldVersion<newVersion && oldVersion<=3){
            final EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();
            // The build info must also be non-null and activated on the server. For example, 3 to
            // 5 recreates the shortcut, while 4 to 5 and 3 to 3 do nothing.
            if(eventSource != null && eventSource.isActivatedOnServer())
                VaultUiHelper.createSecureCameraShortcut(false);
        }
    }
}
