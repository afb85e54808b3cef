/*
 * Runs on the looper of the thread that constructed the fragment and turns ActivationFragment's
 * message codes into dialogs. Each message first dismisses the progress dialog if the activity is
 * still there. The message is then handled only while the fragment is added and not detached, and
 * is dropped otherwise. A failure goes either to a report screen or to a try-again dialog wired to
 * ActivationDialogCallback.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Handler;
import android.os.Message;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;

class ActivationHandler extends Handler {

	/**
	 * These must equal the codes in ActivationFragment. An unknown code only dismisses the
	 * progress dialog.
	 */
	private static final int ACTIVATION_SUCCESS = 200;
	private static final int ERROR_FAIL1 = 100;
	private static final int SMS_TIMEOUT = 300;
	private static final int ERROR_FAIL2 = 400;

	final ActivationFragment activationFragment;

	ActivationHandler(ActivationFragment activationFragment) {
		this.activationFragment = activationFragment;
	}

	@Override
	public void handleMessage(Message msg) {

		LogHelper.log("ACTIVATION", 1, "Inside msg: " + msg.what);
		if (!activationFragment.isActivityGone()) {
			if ((activationFragment.successDialog != null)
					&& !activationFragment.successDialog.isDetached()) {

				activationFragment.successDialog.dismissSafely();
				activationFragment.successDialog = null;

			}
		}

		if (!activationFragment.isDetached() && activationFragment.isAdded()) {
			switch (msg.what) {
			case ACTIVATION_SUCCESS:

				activationFragment.showActivationResult();
				break;

			case SMS_TIMEOUT:
				LogHelper.log("REGISTRATION", 1, "Show SMS wait dialog");

				// A new SMS-wait dialog is built for each timeout. Dismissing it hands control to
				// ActivationResultListener, and showActivationResult later dismisses it through
				// this field.
				activationFragment.smsWaitDialog = new BaseDialogFragment();
				activationFragment.smsWaitDialog.setPositiveButton(
						StringResources.btn_ok, new SuccessDialogListener());
				activationFragment.smsWaitDialog.setCanceledOnTouchOutside(false);
				activationFragment.smsWaitDialog.setDismissListener(new ActivationResultListener(this));
				activationFragment.smsWaitDialog.setTitle(StringResources.title_dlg_act_success);
				activationFragment.smsWaitDialog
						.setDescription(activationFragment.getString(StringResources.msg_dlg_sms_act_wait));

				activationFragment.showDialog(activationFragment.smsWaitDialog, "dialog");
				break;

			case ERROR_FAIL1:
				RegistrationDialogs.showReportFragment(
						activationFragment.getActivity(), -1,
						(String) msg.obj, false);
				break;

			case ERROR_FAIL2:

				erroredTryAgain((String) msg.obj);
				break;
			}
		}

	}

	/**
	 * The callback receives this handler so it can reach the fragment to retry or to share logs.
	 */
	private void erroredTryAgain(String errorText) {

		BaseDialogFragment dialog = RegistrationDialogs.createTryAgainShareDialog(
				errorText, new ActivationDialogCallback(this));
		activationFragment.showDialog(dialog, "dlg");

	}

}
