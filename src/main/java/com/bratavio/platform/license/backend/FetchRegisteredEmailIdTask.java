/*
 * Looks up the email registered for a RegisterInfo on a background thread and compares it with the
 * Google account name from LicenseCardManager, then hands an outcome code to the listener on the
 * UI thread. The fetched email stays readable through getRegisteredEmailId after the task runs,
 * and detach drops the listener so no callback is made.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class FetchRegisteredEmailIdTask extends AsyncTask<Void, Void, Integer> {

	private ResultListener listener;
	RegisterInfo registerInfo;
	private String registeredEmailId;

	public FetchRegisteredEmailIdTask(ResultListener listener,
			RegisterInfo registerInfo) {
		this.listener = listener;
		this.registerInfo = registerInfo;
	}

	public void detach() {
		this.listener = null;
	}

	protected void handleProgress(Void... values) {
	}

	protected Integer doInBackground(Void... params) {
		return checkRegisteredEmail(params);
	}

	/**
	 * Returns 2 when no email is registered, 1 when it differs from the account name and 3 when
	 * they are equal; for example, a stored email with a null account name gives 1.
	 */
	protected Integer checkRegisteredEmail(Void... params) {
		registeredEmailId = LicenseManager.getInstance().fetchRegisteredEmailId(
				registerInfo);
		int result;
		if (StringUtils.isBlank(registeredEmailId)) {
			LogHelper
					.log("REGISTRATION",
							1,
							"FetchRegisteredEmailIdTask : No Email id");
			result = 2;
		} else {
			String AccountName = LicenseCardManager.getGoogleAccountName();
			if (!registeredEmailId.equals(AccountName)) {
				LogHelper
						.log("REGISTRATION",
								1,
								"FetchRegisteredEmailIdTask : email id dnt match");
				result = 1;
			} else {
				LogHelper
						.log("REGISTRATION",
								1,
								"FetchRegisteredEmailIdTask : Email id matched");
				result = 3;
			}
		}
		return result;
	}

	/**
	 * The code is wrapped in a TaskResult value, and a detached task delivers nothing.
	 */
	protected void notifyResult(Integer result) {
		if (listener != null) {
			TaskResult actResult = new TaskResult();
			actResult.setValue(result);
			listener.onActionSelected(actResult);
		}
	}

	public String getRegisteredEmailId() {
		return registeredEmailId;
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	protected void onProgressUpdate(Void... values) {
		handleProgress(values);
	}
}
