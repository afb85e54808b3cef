package com.bratavio.platform.movetosdcard.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveDataFragment;

/**
 * Move data screen: hosts MoveDataFragment and hands it the starting intent's extras
 * (KEY_PROCESS_TYPE: 0 internal to SD card, 1 SD card to internal) as its arguments.
 */
public class ScrMoveData extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MoveDataFragment fragment = new MoveDataFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, null, false, null);
        }
    }
}
