package com.bratavio.sdk.securedelete;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;

/**
 * Each step runs even if an earlier one fails. A failing step sets result.result to 2, and the
 * step's message goes to the log.
 */
class SystemDataWiper implements Wiper {

	private WipeCallback callback;
	private WipeResult result;

	SystemDataWiper(WipeCallback callback) {
		this.callback = callback;
	}

	@Override
	public WipeResult wipe(Context context, int callId) {
		result = new WipeResult(0, 0);

		callback.onProgress(32, result);

		MailWipeTask mailWipeTask = new MailWipeTask(this, context);
		// Posted to the shared background handler, so mail wiping may still be running after wipe
		// returns.
		SharedBackgroundHandler.getInstance().post(mailWipeTask);

		boolean status = true;

		// Delete Call Logs
		status = deleteCallLogs(context);
		if (status == false) {
			result.result = 2;

			LogHelper.log("Secure Delete", 3,
					"Data Wipe - _deleteCallLogs fail ");
		}

		// Delete Browser bookmark
		status = deleteBrowserBookmarks(context);
		if (status == false) {
			result.result = 2;

			LogHelper.log("Secure Delete", 3,
					"Data Wipe - _deleteBrowserBookmarks fail ");
		}

		// Delete Clip Board
		status = clearClipboard(context);
		if (status == false) {
			result.result = 2;
			LogHelper.log("Secure Delete", 3,
					"Data Wipe - _deleteClipboardData fail ");
		}

		// Delete Sms Logs
		status = deleteSmsLogs(context);
		if (status == false) {
			result.result = 2;
			LogHelper.log("Secure Delete", 3,
					"Data Wipe - _deleteSmsLogs fail ");
		}

		result.state = 4;

		return result;
	}

	@SuppressWarnings("deprecation")
	private boolean deleteSmsLogs(Context context) {

		try {
			Uri smsUri = Uri.parse("content://logs/historys");
			context.getContentResolver().delete(smsUri, null, null);

		} catch (Exception e) {
			LogHelper.logException("Secure Delete", 5,
					"Data Wipe - _deleteSmsLogs() fail", e);
		}

		// Returns true even when the delete throws, so a failure here shows up only in the log.
		return true;
	}

	private boolean clearClipboard(Context context) {

		ClipboardClearer clearer = new ClipboardClearer(this, context);
		// Clearing happens on the background handler, so true means the task was queued, not that
		// it finished.
		SharedBackgroundHandler.getInstance().post(clearer);
		return true;
	}

	private boolean deleteBrowserBookmarks(Context context) {
		boolean status = false;

		try {
			Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

			if (BOOKMARKS_URI != null) {
				context.getContentResolver()
						.delete(BOOKMARKS_URI, null, null);
			}

			status = true;

		} catch (Exception e) {
			LogHelper.logException("Secure Delete", 5,
					"Data Wipe - _deleteBrowserBookmarks() fail", e);
		}

		return status;
	}

	final boolean removeAccounts(Context context) {
		boolean result = false;

		try {
			Account[] accounts = null;
			accounts = AccountManager.get(context).getAccounts();

			int exp = 0;
			for (Account account : accounts) {

				try {
					AccountManager.get(context).removeAccount(account, null,
							null);
				} catch (Exception e) {
					exp++;
				}

			}

			// True only when no removal threw. An empty account list also gives true. An exception
			// from getAccounts gives false.
			result = (exp > 0) ? false : true;
		} catch (Exception e) {

		}

		return result;
	}

	private boolean deleteCallLogs(Context context) {
		boolean status = false;
		try {
			Uri callsUri = Uri.parse("content://call_log/calls");
			// With no selection, this deletes every row the provider exposes.
			context.getContentResolver().delete(callsUri, null, null);
			status = true;
		} catch (Exception e) {
			LogHelper.logException("Secure Delete", 5,
					" ", e);
		}

		return status;
	}

	boolean applyMasterSync(boolean flag) {
		boolean status = false;

		try {
			ContentResolver.setMasterSyncAutomatically(flag);
			status = true;
		} catch (Exception e) {
			LogHelper.logException("Secure Delete", 5,
					" ", e);
		}

		return status;
	}

}
