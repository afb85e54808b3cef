/*
 * Closes the vault gallery's host activity once the dialog it listens to is dismissed.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class FinishActionListener implements DismissListener
{
	final VaultGalleryFragment fragment;
	
	
	FinishActionListener(VaultGalleryFragment frag)
	{
		fragment = frag;
	}
	
	
	@Override
	public void onDismiss2(DialogFragment dialogFragment)
	{
		// Assumes the fragment is still attached.
		fragment.getActivity().finish();
	}
	
}
