/*
 * Shows the document vault settings screen. onCreateView inflates the layout, sets the activity
 * title and keeps the restore-location text view, and onViewCreated then fills it.
 * populateRestoreLocation writes the value from DocumentVaultManager.getVersion into that view and
 * disables it under a build-info and feature-flag condition. onDestroyView drops the view
 * reference, so it is only usable between onCreateView and onDestroyView.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.event.EventSource;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.documentvault.DocumentVaultLayouts;
import com.bratavio.platform.documentvault.DocumentVaultResources;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

public class VaultSettingsFragment extends BaseFragment
    implements android.view.View.OnClickListener
{

    public VaultSettingsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(DocumentVaultLayouts.frg_layout_dv_settings, viewgroup, false);
        ((BaseActionBarActivity)getActivity()).setTitle(ResourceUtils.getString(DocumentVaultResources2.dv_screen_title_document_vault_sett));
        restoreLocationView = (TextView)view.findViewById(DocumentVaultResources.tvDvRestoreLocation);
        restoreLocationView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // This runs after onCreateView, so restoreLocationView is already set.
        populateRestoreLocation();
    }

    private void populateRestoreLocation()
    {
        String s;
        try
        {
            s = DocumentVaultManager.getVersion();
        }
        catch(Exception exception)
        {
            // If getVersion throws, the view keeps its layout text and stays enabled.
            return;
        }
        restoreLocationView.setText(s);
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // The view is disabled only when build info exists, feature code 43 is supported, and
        // either premium has not lapsed or the build is expired; lapsed but not expired leaves it
        // enabled.
        if(buildInfo != null && FeatureFlags.isSupportedCode(43) && (!buildInfo.hasPremiumLapsed() || buildInfo.isExpired()))
            restoreLocationView.setEnabled(false);
    }

    @Override
    public String getAnalyticsName()
    {
        // The name is "Vault" followed directly by the localized resource string.
        return (new StringBuilder("Vault")).append(ResourceUtils.getString(DocumentVaultResources2.dv_analytics_doc_vault_sett)).toString();
    }

    @Override
    public void onClick(View view)
    {
        if(DocumentVaultResources.tvDvRestoreLocation == view.getId());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing the field stops the fragment from holding the destroyed view hierarchy while
        // the fragment itself lives on.
        restoreLocationView = null;
    }

    private TextView restoreLocationView;
}
