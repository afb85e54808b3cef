/*
 * Activity that shows the storage settings fragment.
 */
package com.bratavio.platform.storage.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.storage.ui.storagesettings.StorageSettingsFragment;

public class ScrStorageSummary extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add the fragment only on first creation. After a recreation the framework restores it,
        // and adding it again would duplicate it.
        if (savedInstanceState == null) {
            showFragment(new StorageSettingsFragment(), null, false, null);
        }
    }
}
