/*
 * Builds a new dialog fragment that tells the user no network is available, with a single OK
 * button that does nothing and dismissal by tapping outside.
 */
package com.bratavio.platform.utils;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.StringResourceIds;

public class NetworkErrorDialogFactory
{

    public static BaseDialogFragment createNoNetworkDialog()
    {
        BaseDialogFragment errorDialog = new BaseDialogFragment();
        errorDialog.setTitle((CharSequence) ResourceUtils
            .getString(StringResourceIds.phone_title_reg_error_no_network));
        errorDialog.setDescription(ResourceUtils
            .getString(StringResourceIds.phone_msg_updt_network_none_desc));

        NoOpCallback noOpCallback = new NoOpCallback();
        // To show only Ok button in the Dialog Box.
        errorDialog.setPositiveButton(StringResourceIds.btn_ok, noOpCallback);
        // With the negative button disabled, OK is the only button shown; the caller still has to
        // display the returned dialog.
        errorDialog.setNegativeEnabled(false);

        // allow cancel by touch outside the dialog
        errorDialog.setCanceledOnTouchOutside(true);
        return errorDialog;
    }

}
