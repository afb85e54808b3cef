/*
 * Shows the share-app dialog as a screen of its own: the activity builds the dialog, gives it a
 * heading, and closes itself once the dialog is dismissed.
 */
package com.bratavio.platform.shareapp.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.shareapp.StringIds;
import com.bratavio.platform.shareapp.ui.shareoptions.ShareAppDialogFragment;
import com.bratavio.platform.utils.ResourceUtils;

public class ScrShareApp extends BaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareAppDialogFragment frgShareApp = new ShareAppDialogFragment();
        frgShareApp.setTitle((CharSequence) ResourceUtils
                .getString(StringIds.app_share_heading));
        // Without this listener the activity would stay open after the dialog goes away.
        frgShareApp.setDismissListener(new ShareAppFinishListener(this));
        showDialogFragment(frgShareApp, null);
    }
}
