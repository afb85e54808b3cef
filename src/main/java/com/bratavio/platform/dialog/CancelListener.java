/*
 * BaseDialogFragment.handleCancel() calls this with the fragment whose dialog was canceled.
 */
package com.bratavio.platform.dialog;

public interface CancelListener {
	public void onCancel(BaseDialogFragment dialogFrg);
}
