/*
 * Ties the contacts vault SDK to the lifecycle callbacks this class receives. onStarted
 * initializes the SDK and refreshes the vault card, onStart registers this object as the SDK's
 * listener, onStop stops the SDK, and onFailed deinitializes it. onUpdate initializes again and
 * copies legacy data on upgrades from version 19 or below. Entries and status updates that come
 * back are handed straight to PrivacyProtectionHelper, and availability depends only on holding
 * the call permissions. Each SDK call sits in a try block that logs an exception instead of
 * letting it propagate.
 */
package com.bratavio.platform.services;

import android.util.Log;

import com.bratavio.java.AvailabilityChecker;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.privacyprotection.PermissionGroups;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.sdk.contactsvault.CallLogEntry;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.EntryListener;
import com.bratavio.sdk.contactsvault.SmsEntry;

public class PrivacyProtectionService implements TransactionListener, EventListener, AvailabilityChecker,
        UpdateListener, EntryListener {

    @Override
    public void onFinished() {
        LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "PrivacyProtectionService : onFirstRun()");
    }

	@Override
	public void onStarted() {
		LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "PrivacyProtectionService : onInitialize()");
		// Both calls share one try, so if initialize throws, the vault card is not refreshed.
		try {
			ContactsVaultSdk.initialize(ApplicationManager.getAppContext());
			VaultCardHelper.refreshVaultCard();
		} catch (Exception e) {
			LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "PrivacyProtectionService : onInitialize()", e);
		}
	}

    @Override
    public void onStart() {
        LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "PrivacyProtectionService : start()");
        try {
            // Registers this object as the SDK listener; a failure is logged and start goes on.
            ContactsVaultSdk.startListener(this);
        } catch (Exception e) {
            LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "PrivacyProtectionService : start()", e);
        }
        // Outside the try, so pending notifications are cancelled even when the listener failed to
        // start.
        PrivacyProtectionHelper.cancelNotifications();
    }

    @Override
    public void onStop() {
        LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "PrivacyProtectionService : stop()");
        // Notifications are cancelled before the SDK is stopped, whether or not stop throws.
        PrivacyProtectionHelper.cancelNotifications();
        try {
            ContactsVaultSdk.stop();
        } catch (Exception e) {
            LogHelper.logException("PRIVACY PROTECTION", Log.DEBUG, "PrivacyProtectionService : stop()", e);
        }
    }

	@Override
	public void onFailed() {
		LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "PrivacyProtectionService : onDeinitialize()");
		try {
			ContactsVaultSdk.deinit();
		} catch (Exception e) {
			LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "PrivacyProtectionService : onDeinitialize()", e);
		}
	}

    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log("PRIVACY PROTECTION", 1, "PrivacyProtectionService : onUpgrade() olderVersion: " + oldVersion + " NewVersion: " + newVersion);
        // Only oldVersion is checked: upgrading from 19 to 20 copies legacy data, but 20 to 21
        // does not, whatever newVersion is.
        if (oldVersion <= 19) {
            LogHelper.log("PRIVACY PROTECTION", 1, "PrivacyProtectionService : copy legacy data");
            try {
                ContactsVaultSdk.initialize(ApplicationManager.getAppContext());
                // Runs after initialize in the same try, so a failed initialize skips both the
                // copy and the card refresh.
                ContactsVaultSdk.copyLegacyData(ApplicationManager.getInstance().getNetworkHelper());
				VaultCardHelper.refreshVaultCard();
            } catch (Exception e) {
                LogHelper.logException("PRIVACY PROTECTION", 1, "PrivacyProtectionService : onUpgrade()", e);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return PermissionUtil.hasAllPermissions(PermissionGroups.callPermissions);
    }

	@Override
	public void onSmsEntry(final SmsEntry smsEntry) {
		PrivacyProtectionHelper.handleVaultEvent(smsEntry);
	}

	@Override
	public void onCallLogEntry(final CallLogEntry callEntry) {
		PrivacyProtectionHelper.forwardVaultMessage(callEntry);
	}

    @Override
    public void onStatus(String status) {
        // The status string is not read, so every status callback raises the max-limit
        // notification.
        PrivacyProtectionHelper.notifyMaxLimitReached();
    }
}
