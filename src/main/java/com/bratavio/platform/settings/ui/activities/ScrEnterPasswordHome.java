/*
 * Fills the screen with the enter-password dialog fragment. onCreate logs an analytics event,
 * passes the launching intent's extras to the fragment as its arguments and shows it as a dialog;
 * back marks the result RESULT_CANCELED and finishes.
 */
package com.bratavio.platform.settings.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ui.password.EnterPasswordFragment;
import com.bratavio.platform.utils.ResourceUtils;

public class ScrEnterPasswordHome extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category and action are fixed strings, the label comes from string resources, and no
        // value is passed.
        GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                "Functionality",
                ResourceUtils.getString(StringIds.gs_analytics_enter_pwd_home),
                null);

        EnterPasswordFragment enterPasswordFragment = new EnterPasswordFragment();

        Intent msgIntent = getIntent();
        // Both checks leave the fragment without arguments when the activity starts with no intent
        // extras.
        if (msgIntent != null) {
            Bundle bundle = msgIntent.getExtras();
            if (bundle != null) {
                enterPasswordFragment.setArguments(bundle);
            }
        }
        FragmentHelper.showDialogFragment(this, enterPasswordFragment, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
