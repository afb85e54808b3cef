/*
 * Progress dialog with an indeterminate spinner that outside touches do not cancel. Its message
 * can be set either from text or from a string resource.
 */
package com.bratavio.platform.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class WaitDialog extends ProgressDialog {

	public WaitDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	public void setMessageText(CharSequence message) {
		super.setMessage(message);
	}
	
	public void setMessageResource(int messageResId) {
        // The resource is first resolved to a string through the dialog's context.
        super.setMessage(getContext().getString(messageResId));
	}
	
	
}
