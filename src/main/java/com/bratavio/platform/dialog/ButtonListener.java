/*
 * Button callbacks; a true return makes BaseDialogFragment dismiss the dialog.
 */
package com.bratavio.platform.dialog;

import android.support.v4.app.DialogFragment;

public interface ButtonListener {
	public boolean onPositiveClick(DialogFragment dialogFrg);
	public boolean onNegativeClick(DialogFragment dialogFrg);
}
