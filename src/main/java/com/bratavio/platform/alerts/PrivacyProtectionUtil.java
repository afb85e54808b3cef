/*
 * Wraps ContactsVaultSdk calls for the alerts layer. The private-number check, both delete calls
 * and the SMS observer switch catch any exception, log it as a warning and fall back to false, 0
 * or no action. The caller therefore never sees those failures. hasPrivateContacts and the
 * class-name getters add no such handling.
 */
package com.bratavio.platform.alerts;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.privacyprotection.ui.activities.ScrContactVaultBaseActivity;
import com.bratavio.platform.privacyprotection.ui.vault.AddContactToVaultFragment;
import com.bratavio.platform.privacyprotection.ui.vault.VaultContactsFragment;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

public class PrivacyProtectionUtil {

	public static boolean isPrivateContact2(String num) {
		boolean retValue;
		try {
			retValue = ContactsVaultSdk.isNumberPrivate(num);
		} catch (Exception e) {
			LogHelper.logException("PRIVACY PROTECTION",
					Log.WARN, "PPUtil: isPrivateContact()", e);
			// If the vault cannot be queried, the number is treated as not private.
			retValue = false;
		}

		return retValue;
	}

	public static long deleteAllPrivateSms2() {
		long retValue;
		try {
			retValue = ContactsVaultSdk.deleteAllSms();
		} catch (Exception e) {
			LogHelper.logException("PRIVACY PROTECTION",
					Log.WARN, "PPUtil: deleteAllPrivateSms()", e);
			// A failed delete also returns 0, so callers cannot tell it apart from deleting
			// nothing.
			retValue = 0;
		}

		return retValue;
	}

	public static int deleteAllPrivateContacts2() {

		int retValue;
		try {
			retValue = ContactsVaultSdk.secureDeletePrivateContacts();
		} catch (Exception e) {
			LogHelper.logException("PRIVACY PROTECTION",
					Log.WARN, "PPUtil: deleteAllPrivateContacts()", e);
			retValue = 0;
		}

		return retValue;
	}

	public static boolean hasPrivateContacts() {
		// No try/catch here, so SDK exceptions reach the caller.
		return ContactsVaultSdk.getCount() > 0;
	}

	public static void updateSmsObserver(boolean vaultEnabled) {

		try {
			// A true argument removes the SMS observers and false registers them.
			if (vaultEnabled) {
				ContactsVaultSdk.unregisterSmsObservers();
			} else {
				ContactsVaultSdk.registerSmsObservers();
			}
		} catch (Exception e) {
			LogHelper.logException("PRIVACY PROTECTION",
					Log.WARN, "PPUtil: shouldStopSmsObserver()", e);
		}
	}

	public static String getVaultActivityName() {

		return VaultContactsFragment.class.getName();
	}

	public static Class getVaultBaseActivityClass() {
		return ScrContactVaultBaseActivity.class;
	}

	public static String getVaultReceiverName() {
		return AddContactToVaultFragment.class.getName();
	}
}
