/*
 * Fills the dialog shown after a premium key activation. It takes the title and description ids
 * from arguments or saved state, sets the title, renders the missing-user-details message as HTML
 * and shows a validity line built from the release date. onSaveInstanceState stores the title id,
 * description id and user-details flag under the keys onCreateView reads.
 */
package com.bratavio.platform.license.ui.activation;

import android.os.Bundle;
import android.text.Html;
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
 * Premium Key activation succeeded.
 */
public class PremiumSuccessFragment extends BaseDialogFragment {

    private int titleRes;
    private int descRes;
    private boolean hasUserDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.dlg_frg_premium_success, container, false);
        Bundle args = getArguments();

        // Arguments take priority. Only the argument path reads the user-details flag, which
        // defaults to false when the key is absent.
        if (args != null) {
            titleRes = args.getInt("title");
            descRes = args.getInt("desc");
            hasUserDetails = args.getBoolean("userDetailsPresent", false);
        } else if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("title");
            descRes = savedInstanceState.getInt("desc");
        }

        // A value of -1 means no title was given, so the fixed premium registration title is used.
        if (titleRes != -1) {
            setTitle(titleRes);
        } else {
            setTitle(StringResources.phone_title_reg_premium);
        }

        ((TextView) rootView.findViewById(ViewIds.tv_user_detail_desc)).setText(Html
                .fromHtml(getString(StringResources.msg_missing_user_details)));

        TextView validTillText = (TextView) rootView.findViewById(ViewIds.tv_title_desc_2);
        // The validity text is built from the release date, whereas the activation dialog uses the
        // build date.
        String formattedReleaseDate = ApplicationManager.getInstance().getFormattedReleaseDate();
        validTillText.setText(getString(StringResources.msg_premium_valid_till, formattedReleaseDate));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the three keys that onCreateView reads back.
        if (outState != null) {
            LogHelper.log("REGISTRATION", 1,
                    "Restore Success Dialog onSaveInstanceState() resID:" + titleRes + " descID:" + descRes);
            outState.putInt("title", titleRes);
            outState.putInt("desc", descRes);
            outState.putBoolean("userDetailsPresent", hasUserDetails);
        }
    }
}
