package com.bratavio.platform.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Receives the dismiss event of a BaseDialogFragment
 * 
 */
public interface DismissListener {
	/**
	 * Called from BaseDialogFragment.onDismiss before the fragment's own dismiss handling.
	 */
	void onDismiss2(DialogFragment dialogFrg);
}
