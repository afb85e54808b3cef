/*
 * Finishes the hosting ProductKeyFragment's activity when a dialog is cancelled, skipping the call
 * if the fragment has no activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class FinishOnDismissListener implements CancelListener {
	final ProductKeyFragment host;

	FinishOnDismissListener(ProductKeyFragment host) {
		this.host = host;
	}

	@Override
	public void onCancel(BaseDialogFragment dialog) {
		if (host.getActivity() != null)
			host.getActivity().finish();
	}
}
