/*
 * Cancel handler for the renewal progress dialog: cancelling the wait finishes the host activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

/**
 * This is the Listener used when user aborted renewal wait
 *
 */
class ProgressDismissListener implements CancelListener
{
	final PlayStoreRenewalFragment fragment;
	
	ProgressDismissListener(PlayStoreRenewalFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel(BaseDialogFragment alertDialog) {
		// Skipped when the fragment is already detached and getActivity() returns null.
		if(fragment.getActivity() != null)
			fragment.getActivity().finish();
	}
}
