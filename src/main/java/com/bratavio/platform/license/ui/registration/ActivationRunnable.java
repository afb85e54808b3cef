/*
 * Turns the outcome held in the owning SetProductKeyFragment's pendingCallback into UI actions.
 * When the result is a LicenseState and LicenseManager's registration error has type 4 or 1, it
 * copies state fields into LicenseInfo2, sets state code 1, reloads the ScreenManager screens and
 * moves the fragment to its next flow step. Other outcomes show a report dialog, or for error
 * types 5 and 6 a try-again/share dialog. That dialog's listener keeps a reference back to this
 * runnable and its owner. Dialogs are shown only while the fragment is resumed and not detached.
 */
package com.bratavio.platform.license.ui.registration;

import android.widget.Toast;

import com.bratavio.java.license.model.LicenseState;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.UiUtils;

class ActivationRunnable implements Runnable{
	final SetProductKeyFragment owner;

	ActivationRunnable(SetProductKeyFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		// The callback's success flag is checked first; an unsuccessful callback goes to the final
		// branch, the only one that can offer a retry.
		if (owner.pendingCallback.isSuccess()) {
			if (owner.pendingCallback.getResult() instanceof LicenseState) {
				// success
				LicenseState state = (LicenseState) owner.pendingCallback
						.getResult();
				if (state != null) {
					RegistrationError error = LicenseManager.getInstance()
							.getRegistrationError();

					// Acceptance is decided by the registration error, not by the state: only
					// types 4 and 1 lead to the license update, and any other case falls to the
					// report branch.
					if (error != null
							&& (error.getType() == 4 || error
									.getType() == 1)) {
						// A toast appears only for type 1 with sub-code 0 and a non-null
						// description; type 4 continues without one.
						if (error.getDescription() != null
								&& (error.getType() == 1)
								&& error.getSubCode() == 0)
							UiUtils.makeToast(error.getDescription(),Toast.LENGTH_LONG);

						// update license info
						if (state.getSimNumber() != null)
							LicenseInfo2.getInstance().setUserName(
									state.getSimNumber());
						// The account name is set even when getPiratedReason returns null, unlike
						// the three null-guarded fields around it.
						LicenseInfo2.getInstance().setAccountName(
								state.getPiratedReason());
						if (state.getPirated() != null)
							LicenseInfo2.getInstance().setDeviceKey(
									state.getPirated());
						if (state.getRegTime() != null)
							LicenseInfo2.getInstance().setPhoneNumber(
									state.getRegTime());

						LicenseInfo2.getInstance().setStateCode(1);

						// This flag picks both the reload argument and the navigation method, so
						// notifications end up disabled exactly when registration is still in
						// progress.
						if (state.isRegInProgress()) {
							ScreenManager.getInstance().reloadScreens(false);
							owner.navigateFlowStep();
							LicenseInfo2.getInstance().setNotificationsEnabled(
									false);
						} else {
							ScreenManager.getInstance().reloadScreens(true);
							owner.navigateFlowAlternate();
							LicenseInfo2.getInstance().setNotificationsEnabled(
									true);
						}
					} else if (owner.isResumed() && !owner.isDetached()){
						// A non-null state whose error is of any other type is reported with the
						// error's description.
						RegistrationDialogs.showReportFragment(
								owner.getActivity(), -1,
								error.getDescription(), false);
					}
				} else if (owner.isResumed() && !owner.isDetached()){
					// A null state also counts as failure; when there is no registration error,
					// the fixed failed-validate message resource is shown instead.
					RegistrationError error = LicenseManager.getInstance()
							.getRegistrationError();
					// failure
					if (error != null) {
						RegistrationDialogs.showReportFragment(
								owner.getActivity(), -1,
								error.getDescription(), false);
					} else
						RegistrationDialogs
								.showReportFragment(
										owner.getActivity(),
										StringResources.phone_msg_lic_failed_validate_pk,
										null, false);
				}
			} else if (owner.isResumed() && !owner.isDetached()){
				// A successful callback whose result is not a LicenseState is reported the same
				// way as a null state.
				RegistrationError error = LicenseManager.getInstance()
						.getRegistrationError();
				// failure
				if (error != null) {
					RegistrationDialogs.showReportFragment(owner.getActivity(),
							-1, error.getDescription(), false);
				} else
					RegistrationDialogs.showReportFragment(
							owner.getActivity(),
							StringResources.phone_msg_lic_failed_validate_pk,
							null, false);
			}
		} else {
			// When the fragment is paused or detached, the failure is dropped with no UI at all.
			if (owner.isResumed() && !owner.isDetached()){
				RegistrationError error = LicenseManager.getInstance()
						.getRegistrationError();
				// failure
				if (error != null) {
					// Only error types 5 and 6 offer a retry; the listener wraps this runnable so
					// its buttons can reach the owner again, either to revalidate or to share
					// logs.
					if (error.getType() == 5
							|| (error.getType() == 6)) {
						BaseDialogFragment dialog = RegistrationDialogs.createTryAgainShareDialog(error.getDescription(), new ActivationDialogListener(this));
						owner.showDialog(dialog, "dlg");
					} else {
						RegistrationDialogs.showReportFragment(
								owner.getActivity(), -1,
								error.getDescription(), false);
					}
				} else
					RegistrationDialogs.showReportFragment(
							owner.getActivity(),
							StringResources.phone_msg_lic_failed_validate_pk,
							null, false);
			}
		}		
	}

}
