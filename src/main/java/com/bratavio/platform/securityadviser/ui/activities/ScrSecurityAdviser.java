package com.bratavio.platform.securityadviser.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.securityadviser.ui.cards.SecurityAdviserFragment;

/**
 * Hosts the Security Adviser settings fragment.
 */
public class ScrSecurityAdviser extends BaseActionBarActivity {

    /**
     * The settings list itself lives in SecurityAdviserFragment; this activity only hosts it and
     * adds no menu items of its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new SecurityAdviserFragment(), null, false, null);
    }

    /**
     * Shows the options menu without adding any items.
     *
     * @param menu options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
