/*
 * Refreshes the license status through LicenseManager on a background thread and reports the
 * outcome to an optional listener. A true result also sets the stored flag on LicenseCardManager
 * before the listener is told, while false leaves the flag untouched.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

/**
 * An AsyncTask subclass that refreshes the license status in the background
 * 
 */
public class LicenseStatusTask extends AsyncTask<Object, Void, Boolean> {
	private ResultListener listener;

	public LicenseStatusTask(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return checkLicense(params);
	}

	protected Boolean checkLicense(Object... params) {
		LicenseManager lm = LicenseManager.getInstance();
		return lm.refreshLicenseStatus();
	}

	protected void notifyResult(Boolean result) {
		if (result) {
			LicenseCardManager.setStoredFlag(true);
		}

		TaskResult actResult = new TaskResult();
		// The result is built even without a listener, and the flag above is set either way.
		actResult.setSuccess(result);

		if (listener != null) {
			listener.onActionSelected(actResult);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}
}
