/*
 * Hosts the intruder image gallery: it reads a folder and a screen title from the launching
 * intent, closes at once if either is missing, and otherwise shows an IntruderGalleryFragment that
 * gets the intent's full extras as its arguments.
 */
package com.bratavio.platform.galleryintruder.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.galleryintruder.ui.intruder.IntruderGalleryFragment;

public class ScrIntruderGalleryActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        String folder = null;
        String screenTitle = null;
        super.onCreate(bundle);
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            folder = intent.getStringExtra("keyFolder");
            screenTitle = intent.getStringExtra("keyScreenTitle");
        }
        // A null intent leaves both values null, so launching without extras also ends here.
        if (folder == null || screenTitle == null) {
            finish();
            return;
        }
        LogHelper.log("INTRUDER_VIEW", 1, "Title for the Gallery Screen:" + screenTitle);
        // The fragment is built only when both folder and title are present.
        Fragment fragment = new IntruderGalleryFragment();
        if (intent != null) {
            extras = intent.getExtras();
        }
        // Passing the extras unchanged hands keyFolder and keyScreenTitle on to the fragment.
        fragment.setArguments(extras);
        showFragment(fragment, null, false, null);
    }
}
