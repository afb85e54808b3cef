/*
 * Buys premium on a background thread with the first RegisterInfo passed to execute, then tells
 * the listener the result along with the app build number and the manager's registration error. A
 * successful purchase also schedules a renewal check through PurchaseManager, after the listener
 * has been notified.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class PurchaseTask extends AsyncTask<RegisterInfo, Void, Boolean> {

	private ResultListener listener;
	RegisterInfo registerInfo;

	public PurchaseTask(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
	}

	public void detach() {
		this.listener = null;
	}

	protected Boolean doInBackground(RegisterInfo... params) {
		return purchaseLicense(params);
	}

	protected Boolean purchaseLicense(RegisterInfo... params) {
		// Only the first argument is used, and executing with no arguments throws here.
		registerInfo = params[0];
		return LicenseManager.getInstance().purchasePremium(registerInfo);
	}

	protected void notifyResult(Boolean result) {
		RegistrationError error = LicenseManager.getInstance()
				.getRegistrationError();
		String buildId = ApplicationManager.getInstance().getBuildNumber();
		// String.valueOf turns a null build number into the text "null".
		String uid = String.valueOf(buildId);
		LogHelper.log("PREMIUM_PURCHASE",
				1, "Purchase done : " + uid);

		if (listener != null) {
			listener.onActionSelected(new TaskResult(result, uid, error));
		}

		if(result) {
			PurchaseManager.getInstance().scheduleRenewalCheck();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}
}
