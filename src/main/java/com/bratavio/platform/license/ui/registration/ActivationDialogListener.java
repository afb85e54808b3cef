package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.BackgroundHandler;

/**
 * Buttons of the retry dialog. Positive submits the key again, negative clears the busy state.
 */
class ActivationDialogListener implements ButtonListener {
	final ActivationRunnable task;

	ActivationDialogListener(ActivationRunnable task) {
		this.task = task;
	}

	@Override
	public boolean onPositiveClick(ii11jjljjiill1lli1ilj dialog) {
		task.owner.submitKey();
		return true;
	}

	@Override
	public boolean onNegativeClick(ii11jjljjiill1lli1ilj dialog) {
		// Clearing is posted to the background handler instead of running inline.
		BackgroundHandler.getHandler().post(new DismissRunnable(this));
		return true;
	}

}
