/*
 * Shows the premium purchase options screen and starts ScrPremiumSettings for the chosen option.
 * onViewCreated hides the Google option and registers a click listener only on llProductKey. That
 * path resets ScreenManager, loads the premium purchase screens and passes the first screen's
 * fragment name as an extra.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.license.ui.activities.ScrPremiumSettings;
import com.bratavio.sdk.premium.VendorType;

public class PurchaseOptionsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aBundle) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View view = aInflater.inflate(LayoutResources.frg_purchase_with_details, aContainer, false);
        return view;
    }

    @Override
    public void onViewCreated(View aView, Bundle aBundle) {
        super.onViewCreated(aView, aBundle);

        LinearLayout aLayout = (LinearLayout)aView.findViewById(ViewIds.llGoogle);
        // The Google option is hidden every time the view is created.
        aLayout.setVisibility(View.GONE);
        aLayout = (LinearLayout)aView.findViewById(ViewIds.llProductKey);
        aLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context activity) {

        // The title is set by casting the activity, so the host must be a BaseActionBarActivity or
        // this throws ClassCastException.
        super.onAttach(activity);
        ((BaseActionBarActivity)getActivity()).setTitle(StringResources.lbl_purchase_premium);
    }

    @Override
    public void onClick(View aView) {
        int id = aView.getId();
        // Both branches fill one shared intent; an id matching neither branch still launches
        // ScrPremiumSettings with no fragment extras.
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrPremiumSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String name;
        Bundle bundle = new Bundle();
        if(id == ViewIds.llGoogle) {
            LogHelper.log("REGISTRATION", 1, "premium purchase via google");
            // The Google path passes the vendor code in a bundle under EXTRA_FRAGMENT_ARGS and
            // names ProductKeyFragment directly.
            bundle.putInt("VENDOR_ID", VendorType.GOOGLE_PLAY.getCode());
            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
            intent.putExtra("EXTRA_FRAGMENT_NAME", ProductKeyFragment.class.getName());
        } else if(id == ViewIds.llProductKey) {
            LogHelper.log("REGISTRATION", 1, "premium purchase via product key");
            // The screen list is reset and loaded before nextScreen is asked for the first screen;
            // a null name leaves the fragment name extra unset.
            ScreenManager manager = ScreenManager.reset();
            manager.loadPremiumPurchaseScreens();
            name = manager.nextScreen();
            if(null != name) {
                intent.putExtra("EXTRA_FRAGMENT_NAME", name);
            }
        }
        startActivity(intent);

    }

    @Override
    public String getAnalyticsName() {
        // No analytics name is reported for this screen.
        return null;
    }
}
