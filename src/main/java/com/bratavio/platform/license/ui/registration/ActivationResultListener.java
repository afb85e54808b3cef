/*
 * Reacts when the SMS-wait dialog is dismissed. Debug builds show the activation result dialog.
 * Other builds dismiss the dialog, open the walk-through and finish the activity.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.DismissListener;

class ActivationResultListener implements DismissListener {
	final ActivationHandler handler;

	ActivationResultListener(ActivationHandler activationHandler) {
		this.handler = activationHandler;
	}

	@Override
	public void onDismiss2(DialogFragment dialog) {

		if (ApplicationManager.getInstance().isDebugBuild()) {
			handler.activationFragment.showActivationResult();
		} else {
			dialog.dismiss();
			handler.activationFragment.openWalkThrough();
			handler.activationFragment.getActivity().finish();
		}

	}

}
