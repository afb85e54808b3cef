/*
 * Activates a product key on a background thread and reports the resulting LicenseState to a
 * listener. The first string argument becomes the key on a RegisterInfo from LicenseManager, with
 * activation method 2, which is then passed to activateLicense. On the main thread the state is
 * wrapped in a TaskResult tagged with requestType. detach clears the listener so that a later
 * result is dropped.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.model.LicenseState;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class ProductKeyActivationTask extends
		AsyncTask<String, Void, LicenseState> {

	private ResultListener listener;
	private int requestType;

	public ProductKeyActivationTask(ResultListener listener,
			int requestType) {
		this.listener = listener;
		this.requestType = requestType;
	}

	@Override
	protected LicenseState doInBackground(String... params) {
		return activateProductKey(params);
	}

	public void detach() {
		listener = null;
	}

	@Override
	protected void onPostExecute(LicenseState result) {
		deliverResult(result);
	}

	protected LicenseState activateProductKey(String... params) {
		// With no key given, null is returned and deliverResult reports a failure.
		if (params == null || params.length == 0) {
			return null;
		}
		LicenseManager manager = LicenseManager.getInstance();
		RegisterInfo info = manager
				.getRegisterInfo(1);
		info.iActivationMethod = 2;
		info.strProductKey = params[0];
		LicenseState state = manager.activateLicense(info);
		return state;
	}

	/**
	 * Success means only that a state came back: a null state gives success false with a null
	 * state, while any non-null state gives true.
	 */
	protected void deliverResult(LicenseState state) {
		TaskResult result = new TaskResult(requestType);
		if (state == null) {
			result.setSuccess(false);
		} else {
			result.setSuccess(true);
		}
		result.setState(state);
		if (listener != null) {
			listener.onActionSelected(result);
		}
	}
}
