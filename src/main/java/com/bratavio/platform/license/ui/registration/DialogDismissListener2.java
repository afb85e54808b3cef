package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

/**
 * This is the Listener used when Cancel button is pressed for a Dialog
 *
 */
class DialogDismissListener2 implements CancelListener
{
	final RenewPreCheckFragment fragment;
	
	DialogDismissListener2(RenewPreCheckFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Cancelling the SMS fallback dialog finishes the activity, the same as its negative button.
	 */
	@Override
	public void onCancel(BaseDialogFragment alertDialog) {
		fragment.getActivity().finish();
	}
}
