/*
 * Builds the premium upsell dialog from string resources, with one PremiumDialogListener behind
 * both buttons. Also supplies the intent that opens the license screen through LicenseHelper.
 */
package com.bratavio.platform.utils;

import android.content.Intent;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.ui.StringRes;

public class PremiumDialogHelper {

	public static BaseDialogFragment buildPremiumDialog() {
		BaseDialogFragment dlg = new BaseDialogFragment();
		dlg.setTitle((CharSequence) ResourceUtils
				.getString(StringRes.premium_title));
        dlg.setDescription(ResourceUtils
				.getString(StringRes.premium_dialog_description));
		PremiumDialogListener listener = new PremiumDialogListener();
		dlg.setPositiveButton(ResourceUtils
				.getString(StringRes.premium_dialog_btn_go_premium),
				listener);
		dlg.setNegativeButton(ResourceUtils
				.getString(StringRes.premium_dialog_btn_cancel),
				listener);
         // Lets a tap outside the dialog cancel it, in addition to the cancel button.
         dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	public static Intent premiumIntent() {
		return LicenseHelper.createFragmentIntent();
	}

}
