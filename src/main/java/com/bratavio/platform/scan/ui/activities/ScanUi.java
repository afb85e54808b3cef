/*
 * Activity that adds nothing to BaseActionBarActivity; onCreate only calls the parent.
 */
package com.bratavio.platform.scan.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;

public class ScanUi extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
