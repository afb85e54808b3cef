/*
 * Runs a Play Store licensing check off the UI thread and, when the status code means success,
 * registers the license with the manager. checkLicense opens a LicensingHelper and closes it
 * before reading the status. It then either registers through callPostPlaystoreLicenseStoreProcess
 * or fills errorResult with a message that is also published as progress. Progress strings reach
 * the listener as onAsyncTaskStarted calls, and onPostExecute reports success with the manager's
 * status message or failure with an error. detach stops all callbacks.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.java.license.model.LicenseState;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.errors.BaseException;
import com.bratavio.platform.errors.ServiceException;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

/**
 * An AsyncTask subclass that checks the Play Store license and registers
 * the license when the check succeeds.
 * 
 */
public class LicenseActivationTask2 extends AsyncTask<Void, String, Boolean> {
	private ResultListener listener;
	private LicenseState registrationInfo;
	/**
	 * Filled by every failure branch of checkLicense and preferred by notifyResult over the
	 * manager's own registration error.
	 */
	RegistrationError errorResult = null;

	private String licenseUid;

	public LicenseActivationTask2(ResultListener listener) {
		this.listener = listener;
	}

	public void detach() {
		this.listener = null;
	}

	public String getLicenseUid() {
		return licenseUid;
	}

	public LicenseState getRegistrationInfo() {
		return registrationInfo;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		reportProgress(values);
	}

	/**
	 * Each string becomes its own onAsyncTaskStarted call, so one publishProgress(message) gives
	 * exactly one callback.
	 */
	protected void reportProgress(String... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			for (int i = 0; i < values.length; i++) {
				listener.onAsyncTaskStarted(new TaskResult(values[i]));
			}
		}
	}

	protected Boolean checkLicense(Void... params) {
		Context context = ApplicationManager.getInstance().getContext();
		LicenseManager lm = LicenseManager.getInstance();
		boolean returnVal = false;

		LicensingHelper licensingHelper = null;
		LicenseResponse licenseResponse = null;

		// the helper is closed before the response is evaluated
		try {
			licensingHelper = new LicensingHelper(context);
			licenseResponse = licensingHelper.checkLicense(
					context.getPackageName(),
					ActivationCrypto.getPublicKeyForPackage());
			LogHelper.log("PLAY STORE",
					3,
					"Licensing check : " + licenseResponse.getStatus());

		} catch (ServiceException exc) {
			LogHelper.log("PLAY STORE",
					3, exc.toString());
			String message = context
					.getString(StringResources.phone_msg_lic_playstore_activation_license_retry);
			publishProgress(message);

			errorResult = new RegistrationError();
			errorResult.strDescription = message;
			errorResult.iStatusCode = 0;
			errorResult.type = 1;
			errorResult.subCode = 1;
			returnVal = false;
		} catch (BaseException exc) {
			LogHelper.log("PLAY STORE",
					3, exc.toString());
			String message = context
					.getString(StringResources.phone_msg_lic_playstore_activation_license_retry);
			publishProgress(message);

			errorResult = new RegistrationError();
			errorResult.strDescription = message;
			errorResult.iStatusCode = 0;
			errorResult.type = 1;
			errorResult.subCode = 1;
			returnVal = false;
		} catch (InterruptedException exc) {
			LogHelper.log("PLAY STORE",
					3, exc.toString());
			String message = context
					.getString(StringResources.phone_msg_lic_playstore_activation_license_retry);
			publishProgress(message);

			errorResult = new RegistrationError();
			errorResult.strDescription = message;
			errorResult.iStatusCode = 0;
			errorResult.type = 1;
			errorResult.subCode = 1;
			returnVal = false;
		} finally {
			if (licensingHelper != null) {
				licensingHelper.close();
			}
		}

		if (licenseResponse == null) {
			// the license check failed with an exception
			return false;
		}

		int responseCode = licenseResponse.getStatus();
		LogHelper.log("PLAY STORE",
				3, "Licensing response "
						+ responseCode);

		switch (responseCode) {

		// Codes 0 and 2 register the license. returnVal is true even if registerLicense returns
		// null, but notifyResult then still reports failure because it also needs
		// registrationInfo.
		case 0:
		case 2:

			callPostPlaystoreLicenseStoreProcess(licenseResponse);
			returnVal = true;
			break;

		case 1:
		case 3:
		case 258:
		case 259:
			String error = context
					.getString(StringResources.phone_msg_lic_playstore_activation_piracy);

			// Only this group of codes changes the manager's state before failing; code 257 and
			// the default branch leave it as it was.
			lm.updateState(true, 2);

			publishProgress(error);
			errorResult = new RegistrationError();
			errorResult.strDescription = error;
			errorResult.iStatusCode = 0;
			errorResult.type = 1;
			errorResult.subCode = 1;
			returnVal = false;
			break;

		case 257:
			error = context
					.getString(StringResources.phone_msg_lic_playstore_activation_server_failure);
			publishProgress(error);

			errorResult = new RegistrationError();
			errorResult.strDescription = error;
			errorResult.iStatusCode = 0;
			errorResult.type = 1;
			errorResult.subCode = 1;
			returnVal = false;
			break;

		// Any code not listed above, including unknown ones, gets the retry message.
		default:
			error = context
					.getString(StringResources.phone_msg_lic_playstore_activation_license_retry);
			errorResult = new RegistrationError();
			errorResult.strDescription = error;
			errorResult.iStatusCode = 0;
			errorResult.type = 1;
			errorResult.subCode = 1;
			publishProgress(error);
			returnVal = false;
		}

		return returnVal;
	}

	/**
	 * The manager state is updated before registering, and the user name, mobile number and email
	 * are cleared so the store token alone identifies the license.
	 */
	private void callPostPlaystoreLicenseStoreProcess(LicenseResponse response) {
		// registers the license with the store token as its UID
		LicenseManager lmInstance = LicenseManager.getInstance();
		lmInstance.updateState(false, 0);
		licenseUid = response.getToken();
		RegisterInfo info = lmInstance
				.createRegisterInfo(106);
		info.iActivationMethod = 2;
		info.strUserName = null;
		info.strMobileNumber = null;
		info.strEmailID = null;
		info.strUID = licenseUid;
		info.iExpiryPeriod = 12;
		// A null result here makes notifyResult report failure despite the successful check.
		registrationInfo = lmInstance.registerLicense(info);
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onActionSelected(new TaskResult(false));
		}
	}

	/**
	 * Success needs both a true result and a registration. Otherwise the task's own error is sent,
	 * or, when no branch set one, the manager's current registration error.
	 */
	protected void notifyResult(Boolean result) {
		if (listener != null) {
			if (result == true && registrationInfo != null) {
				listener.onActionSelected(new TaskResult(true,
						LicenseManager.getInstance().getStatusMessage()));
			} else {
				if (errorResult != null) {
					listener.onActionSelected(new TaskResult(false, errorResult));
				} else {
					listener.onActionSelected(new TaskResult(false,
							LicenseManager.getInstance().getRegistrationError()));
				}
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return checkLicense(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}
}
