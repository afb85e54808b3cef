/*
 * Returns a new ConfirmDeleteFragment on every call, typed as a BaseDialogFragment.
 */
package com.bratavio.platform.securedelete.ui.dialogs;

import com.bratavio.platform.dialog.BaseDialogFragment;

public class ConfirmDeleteFactory {

	public static BaseDialogFragment createFragment() {
		ConfirmDeleteFragment fragment = new ConfirmDeleteFragment();
		return fragment;
	}
}
