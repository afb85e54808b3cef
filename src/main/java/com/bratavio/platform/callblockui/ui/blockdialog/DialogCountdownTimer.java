/*
 * Counts down an AddNumberDialog's lifetime. Each tick writes the remaining whole seconds into the
 * dialog's counter view, and on finish it clears CallBlockManager.dialogShowing and dismisses the
 * dialog.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.CountDownTimer;

import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.utils.ResourceUtils;

public class DialogCountdownTimer extends CountDownTimer {
	final AddNumberDialog outerDialog;

	public DialogCountdownTimer(AddNumberDialog outerDialog,
			long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.outerDialog = outerDialog;
	}

	@Override
	public void onFinish() {
		CallBlockManager.dialogShowing = false;
		outerDialog.dismissDialog();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (outerDialog.counterView != null){
			// Integer division drops the fraction, so 4900 ms left shows 4.
			outerDialog.counterView.setText(ResourceUtils.getFormattedString(StringRes.lbl_dlg_counter, new Object[]{millisUntilFinished / 1000}));
		}
	}
}
