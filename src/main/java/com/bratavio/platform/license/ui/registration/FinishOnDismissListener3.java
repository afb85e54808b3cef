/*
 * Cancel listener for the activation progress dialog: cancelling the dialog finishes the host
 * activity, and nothing happens when the fragment no longer has an activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class FinishOnDismissListener3 implements CancelListener {

	final ActivationFragment fragment;

	FinishOnDismissListener3(ActivationFragment f) {
		this.fragment = f;
	}

	@Override
	public void onCancel(BaseDialogFragment dialog) {
		if (fragment.getActivity() != null) {
			fragment.getActivity().finish();
		}
	}

}
