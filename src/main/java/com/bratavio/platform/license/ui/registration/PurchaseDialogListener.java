/*
 * Button callbacks for a registration dialog: the positive button hands log collection to a
 * runnable posted on a background looper, while the negative button moves the host to its next
 * step, finishes its activity, or does nothing, as set by two flags.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.BackgroundHandler;

public class PurchaseDialogListener implements ButtonListener {
	
	boolean reloadOnClose = false;
	boolean finishOnClose = true;
	final BaseRegistrationFragment host;

	PurchaseDialogListener(BaseRegistrationFragment host, boolean reloadOnClose, boolean finishOnClose) {
		this.host = host;
		this.reloadOnClose = reloadOnClose;
		this.finishOnClose = finishOnClose;
	}
	
	/**
	 * Defaults finishOnClose to true, so a negative click finishes the activity unless
	 * reloadOnClose is set.
	 */
	PurchaseDialogListener(BaseRegistrationFragment host, boolean reloadOnClose) {
		this(host, reloadOnClose, true);
	}

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		BackgroundHandler.newLooper().post(new ShowDialogRunnable(this));
		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		// reloadOnClose takes priority over finishOnClose; with both false nothing else happens.
		if (reloadOnClose) {
			host.navigateToNext();
		} else {
			if (finishOnClose) {
				host.getActivity().finish();
			}
		}
		return true;
	}

}
