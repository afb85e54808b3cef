/*
 * Builds the view for the secure-delete confirmation dialog. onCreateView inflates the dialog
 * layout, finds two text views and fills them from message keys: a confirmation text and a restart
 * warning.
 */
package com.bratavio.platform.securedelete.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.securedelete.LayoutRes;
import com.bratavio.platform.securedelete.ResourceIds;
import com.bratavio.platform.securedelete.WipeMessages;
import com.bratavio.platform.utils.ResourceUtils;

public class ConfirmDeleteFragment extends BaseDialogFragment {

	/**
	 * Both text views are set only inside onCreateView and stay null until it has run.
	 */
	TextView primaryText;
	TextView subText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.dlg_confirm_delete, container, false);
		primaryText = (TextView) view.findViewById(ResourceIds.tvDescriptionPrime);
		subText = (TextView) view.findViewById(ResourceIds.tvDescriptionSub);
		// The text is set again each time the view is created, so nothing needs to be saved to
		// restore it.
		primaryText
				.setText(ResourceUtils.getString(WipeMessages.dlg_confirm_delete_subtext));
		subText.setText(ResourceUtils.getString(WipeMessages.phone_msg_sd_restart_warning));
		return view;
	}

}
