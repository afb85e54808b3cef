/*
 * Fills the success dialog shown after a restore, reusing the activation success layout with a
 * title, a description and a validity line built from the release date. Title and description ids
 * come from arguments, or from saved state when there are no arguments. A -1 in either selects the
 * restore default text. The ids are written back in onSaveInstanceState under the same keys, so a
 * recreated dialog shows the same text.
 */
package com.bratavio.platform.license.ui.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;

/**
 * Restore succeeded.
 */
public class RestoreSuccessFragment extends BaseDialogFragment {

    private int titleRes;
    private int descRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.frg_act_success, container, false);
        Bundle args = getArguments();

        if (args != null) {
            titleRes = args.getInt("title");
            descRes = args.getInt("desc");
        } else if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("title");
            descRes = savedInstanceState.getInt("desc");
        }

        if (titleRes != -1) {
            setTitle(titleRes);
        } else {
            setTitle(StringResources.msg_dlg_title_restore);
        }
        TextView titleDescText = (TextView) rootView.findViewById(ViewIds.tv_title_desc);
        // Unlike the activation dialog, a -1 description shows a default restore message instead
        // of hiding the line.
        if (descRes != -1) {
            titleDescText.setText(descRes);
        } else {
            titleDescText.setText(StringResources.msg_dlg_restore_success_desc);
        }
        TextView validTillText = (TextView) rootView.findViewById(ViewIds.tv_title_desc_2);
        // The release date fills the placeholder of the premium validity message, the same text
        // the premium success dialog shows.
        String formattedReleaseDate = ApplicationManager.getInstance().getFormattedReleaseDate();
        validTillText.setText(getString(StringResources.msg_premium_valid_till, formattedReleaseDate));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the ids under the keys read back in onCreateView.
        if (outState != null) {
            LogHelper.log("REGISTRATION", 1,
                    "Restore Success Dialog onSaveInstanceState() resID:" + titleRes + " descID:" + descRes);
            outState.putInt("title", titleRes);
            outState.putInt("desc", descRes);
        }
    }

}
