/*
 * Opens the activity's overflow popup menu when the view is clicked.
 */
package com.bratavio.platform.activities;

import android.view.View;

/**
 *  Click listener that opens the activity's popup menu.
 */
class NavigationClickListener implements View.OnClickListener {
    final BaseActionBarActivity activity;

    NavigationClickListener(BaseActionBarActivity baseActionBarActivity) {
        this.activity = baseActionBarActivity;
    }

    @Override
    public void onClick(View v) {
        // setupOverflowListener runs before show on every click, so whatever it installs is in
        // place before the popup appears.
        this.activity.setupOverflowListener();
        this.activity.overflowMenu.show();
    }
}
