/*
 * Runs a license registration in the background behind a non-cancelable progress dialog, then
 * reports the outcome. onStart starts one LicenseRegisterTask2 built from the LicenseInfo2
 * singleton, with this fragment as its result listener. The result is stored in pendingResult and
 * shown either at once or at the next onPause, depending on the resumed flag. Showing it closes
 * the progress dialog and, in full mode, records the purchase and opens a success dialog or shows
 * an error; onDestroy closes both dialogs and clears the task callback.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.LicenseRegisterTask2;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

/**
 * This fragment shows the premium purchase page.
 */

public class PurchasePremiumFragment extends BaseFragment implements ResultListener {

	// The main dialog being shown to the user
	private BaseDialogFragment purchaseDialog;
	// The dialog that shows the purchase success result
	private BaseDialogFragment resultDialog;
	// An async task that sends the RegisterInfo for registration
	private LicenseRegisterTask2 registerTask;

	// While true, a task result is queued instead of being shown immediately
	private boolean resumed = false;
	/**
	 * Set by onActionSelected when a result arrives while resumed; onPause then clears it and
	 * shows the result.
	 */
	private boolean pendingResultDisplay = false;
	/**
	 * Last result from the register task; when null, showPendingResult falls back to the manager's
	 * own registration error.
	 */
	private TaskResult pendingResult = null;

	// Listener for all actions on user on the dialog
	private ButtonListener dialogListener = new ActivationDialogListener2(this);

	@Override
	public void onStart() {
		super.onStart();
		// The null check keeps a restarted fragment from starting a second registration; the task
		// built on the first onStart is kept.
		if (registerTask == null) {
			// get the license info
			final LicenseInfo2 lInfo = LicenseInfo2.getInstance();
			// create the empty register info here
			RegisterInfo info = LicenseManager.getInstance()
					.createRegisterInfo(lInfo.getStateCode());
			// fill out the registration params
			info.strProductKey = lInfo.getEmail();
			info.strRenewalKey = lInfo.getProductKey();
			info.iActivationMethod = lInfo.getMode();
			info.promoterId = lInfo.deviceToken;
			// Create a new registration task and execute it
			registerTask = new LicenseRegisterTask2(this);
			registerTask.execute(new RegisterInfo[] { info });
		}
	}
	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		activity.setTitle(getString(StringResources.lbl_purchase_premium));
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set up the progress dialog for the purchase
		purchaseDialog = RegistrationDialogs.createProgressDialog(StringResources.lbl_purchase_premium,
				StringResources.msg_dlg_purchase_desc);
		// Non-cancelable, so a back press or an outside touch cannot close the dialog while the
		// task runs.
		purchaseDialog.setCancelable(false);
		purchaseDialog.setDismissListener(new PurchaseDialogDismissListener(this));
		purchaseDialog.setCancelListener(new FinishActivityListener(this));
		openScreen(purchaseDialog, "dialog");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// A result queued while resumed is shown here, after resumed has already been set to
		// false.
		if (pendingResultDisplay) {
			pendingResultDisplay = false;
			showPendingResult();
		}
	}

	private void showPendingResult() {
		// Only a dialog that is still added and not yet dismissed is closed, and the field is
		// cleared so onDestroy does not close it again.
		if (purchaseDialog != null && !purchaseDialog.isDismissed() && purchaseDialog.isAdded()) {
			purchaseDialog.dismissSafely();
			purchaseDialog = null;
		}

		// Analyze the task result
		LicenseInfo2 licInfo = LicenseInfo2.getInstance();
		// Outside full mode no success or error is shown; the progress dialog is only closed.
		if (licInfo.isFullMode()) {
			if (pendingResult != null) {
				RegistrationError error = LicenseManager.getInstance().getRegistrationError();
				RegistrationError taskError  = (RegistrationError) pendingResult.getResult();
				if (pendingResult.isSuccess()) {
					markPremiumPurchased();
				} else {
					// Error types 5 and 6 go to fixed error dialogs (codes 300 and 400); any other
					// failure shows a text message.
					if (taskError != null && taskError.type == 5) {
						RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
					} else if (taskError != null && taskError.type == 6) {
						RegistrationDialogs.showErrorDialog(getActivity(), 400, -1);
					} else {
						// Message order: the task error's description, then the manager's stored
						// error description, then the generic failure string; for example, a task
						// error with an empty description and a manager error with text X shows X.
						String description = taskError != null ? taskError.getDescription() : null;
						if (description != null && description.length() > 0) {
							RegistrationDialogs.showErrorMessage(getActivity(), -1, taskError.getDescription());
						} else if (error != null && (error.getDescription().length() > 0)) {						
							RegistrationDialogs.showErrorMessage(getActivity(), -1, error.getDescription());
						} else {
							int messageId = StringResources.msg_premium_purchase_failed;
							RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(messageId));
						}
					}
				}
			} else {
				// Without a task result a message appears only when the manager holds an error;
				// with none, nothing is shown.
				RegistrationError pError = LicenseManager.getInstance().getRegistrationError();
				RegistrationError lError = LicenseManager.getInstance().getRegistrationError();
				if (pError != null) {
					String description = pError.getDescription();
					if ((description != null) && (description.length() > 0)) {
						RegistrationDialogs.showErrorMessage(getActivity(), -1, pError.getDescription());
					} else if ((lError != null) && (lError.getDescription().length() > 0)) {
						RegistrationDialogs.showErrorMessage(getActivity(), -1, lError.getDescription());
					} else {
						int msgId = StringResources.msg_premium_purchase_failed;
						RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(msgId));
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismiss the dialogs (if shown)
		if (!isActivityGone() && purchaseDialog != null && !purchaseDialog.isDismissed()
				&& purchaseDialog.isAdded()) {
			// The checks skip dialogs that are already dismissed or detached, and skip both once
			// the activity is gone.
			purchaseDialog.dismissSafely();
			purchaseDialog = null;
		}
		if (!isActivityGone() && resultDialog != null && !resultDialog.isDismissed()
				&& resultDialog.isAdded()) {
			resultDialog.dismissSafely();
			resultDialog = null;
		}
		// Clear the result listener for registration task
		if (registerTask != null) {
			// The task may finish after the fragment is destroyed, so its callback is cleared
			// rather than left pointing at this fragment.
			registerTask.clearCallback();
		}
	}

	@Override
	public String getAnalyticsName() {
		return null;
	}

	/**
	 * Progress notifications from the task are ignored; only the final result in onActionSelected
	 * is used.
	 */
	@Override
	public void onAsyncTaskStarted(TaskResult result) {
	}

	@Override
	public void onActionSelected(TaskResult result) {
		this.pendingResult = result;
		// Results arriving while the fragment is resumed wait for onPause; otherwise they are
		// shown immediately.
		if (resumed) {
			pendingResultDisplay = true;
		} else {
			showPendingResult();
		}
	}

	private void showSuccessDialog() {
		EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();

		boolean stringNotBlank = false;
		// stringNotBlank is true only when build info exists and its product key is not blank; it
		// decides whether the dialog gets a second button.
		if (eventSource != null && !StringUtils.isBlank(eventSource.getProductKey())) {
			stringNotBlank = true;
		}

		resultDialog = RegistrationDialogs.createPremiumPurchaseSuccessDialog(
				StringResources.phone_title_reg_premium_success,
				StringResources.msg_success_premium, stringNotBlank);
		// The positive button should be next
		if (stringNotBlank) {
			// Both buttons go to the same dialogListener, which tells them apart by the click
			// callback it receives.
			resultDialog.setPositiveButton(StringResources.btn_goto_user_details, dialogListener);
			resultDialog.setNegativeButton(StringResources.btn_ignore, dialogListener);
		} else {
			resultDialog.setPositiveButton(StringResources.btn_goto_user_details, dialogListener);
		}
		openScreen(resultDialog, "");
	}

	/**
	 * Runs only after a successful task result: records the purchase, clears the stored expired
	 * flag, releases LicenseInfo2, opens the success dialog and then logs the analytics event.
	 */
	private void markPremiumPurchased() {

		// Track the premium purchase
		AppsFlyerTracker.trackPurchase("purchase_using_key", "1");

		// Set the application expired flag to false here
		SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
				"PREF_APPLICATION_EXPIRED", false);

		// Release any remaining resources if present for LicenseInfo2.
		LicenseInfo2.getInstance().release();

		showSuccessDialog();

		// Log registration as GA event
		EventTracker.getInstance()
				.sendEvent(
						"Registration",
						"Functionality",
						getString(StringResources.phone_ga_reg_premium_purchased),
						null);
	}
}
