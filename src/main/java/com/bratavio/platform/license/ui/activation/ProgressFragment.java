/*
 * Fills a waiting dialog from a title id and a description id taken from arguments or saved state.
 * A -1 id falls back to a default title or a retrieving message. The layout's own title and
 * separator views are hidden, so the heading comes only from the dialog title set here. Both ids
 * are saved again on state save under the same keys.
 */
package com.bratavio.platform.license.ui.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;

/**
 * License verify/retrieve in progress.
 */
public class ProgressFragment extends BaseDialogFragment {

    private int titleRes;
    private int descRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.frg_act_verify, container, false);

        // Arguments are preferred; saved state is read only when there are none.
        Bundle args = getArguments();
        if (args != null) {
            titleRes = args.getInt("title");
            descRes = args.getInt("desc");
        } else if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("title");
            descRes = savedInstanceState.getInt("desc");
        }

        if (titleRes != -1) {
            // Here the id is resolved to a string first, whereas the fallback passes the resource
            // id directly to setTitle.
            setTitle(getString(titleRes));
        } else {
            setTitle(StringResources.title_dlg_act_success);

        }
        TextView titleDescText = (TextView) rootView.findViewById(ViewIds.tv_title_desc);

        // Both views are hidden on every creation, so the layout shows only the description under
        // the dialog's own title.
        rootView.findViewById(ViewIds.view_seperator).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.tv_title).setVisibility(View.GONE);

        if (descRes != -1) {
            titleDescText.setText(getString(descRes));
        } else {
            // The default message is applied when no description id was supplied.
            titleDescText.setText(StringResources.msg_retrieving);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            LogHelper.log("REGISTRATION", 1,
                    "Progress Dialog onSaveInstanceState() resID:" + titleRes + " descID:" + descRes);
            outState.putInt("title", titleRes);
            outState.putInt("desc", descRes);
        }
    }

}
