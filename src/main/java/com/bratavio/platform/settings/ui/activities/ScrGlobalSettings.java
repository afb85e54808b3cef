/*
 * Shows the global settings fragment inside the shared action-bar activity and passes the
 * EXTRA_FRAGMENT_ARGS bundle on as the fragment's arguments.
 */
package com.bratavio.platform.settings.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.ui.contactus.GlobalSettingsFragment;

public class ScrGlobalSettings extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is written to the intent before super.onCreate, so it is already there when the
        // base class's onCreate runs.
        getIntent().putExtra("EXTRA_DONT_SHOW_CARD", true);
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding another would duplicate it.
        if (savedInstanceState == null) {

            Bundle fragmentBundle = getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS");

            GlobalSettingsFragment glSettingsFragment = new GlobalSettingsFragment();
            if (fragmentBundle != null) {
                glSettingsFragment.setArguments(fragmentBundle);
            }
            showFragment(glSettingsFragment, null, false, null);
        }
    }
}
