/*
 * Screen that sets a cache-cleaning title and hosts the cleaning fragment inside the base action
 * bar activity.
 */
package com.bratavio.platform.cleancache.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.platform.cleancache.ui.autoclean.CleanCacheFragment;

public class ScrCleanCache extends BaseActionBarActivity {


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(CleanCacheStrings.activity_title_clean);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fr = Fragment.instantiate(this, CleanCacheFragment.class.getName());
            showFragment(fr, null, false, null);
        }

    }
}
