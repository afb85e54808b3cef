/*
 * Opens one backup screen picked by the integer setting id in the starting intent. The choice is
 * made only on a fresh start; on recreation the block is skipped. Id 1 shows the storage fragment.
 * Ids 2, 3, 4 and 6 show the options fragment with that id in its arguments. Id 5 shows no screen:
 * it starts the backup link purchase when the network is connected, or shows a network toast, and
 * closes in both cases. Any other id closes the activity.
 */
package com.bratavio.platform.backup.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.ui.progress.BackupOptionsFragment;
import com.bratavio.platform.backup.ui.progress.BackupStorageFragment;
import com.bratavio.platform.utils.NetworkMessages;
import com.bratavio.platform.utils.UiUtils;

public class ScrBackupActivity extends BaseActionBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log("BACKUP", 1, "Backup Activity : " + savedInstanceState);

        // A non-null saved state means the activity is being recreated, so no fragment is shown
        // again here.
        if (savedInstanceState == null) {
            // Stays 0 when there is no intent or the extra is missing, and 0 reaches the default
            // branch, which closes the activity.
            int settingId = 0;
            if (getIntent() != null){
                settingId = getIntent().getIntExtra("EXTRA_SETTING_ID",0);
            }

            switch (settingId) {
                case 1:
                    showFragment(new BackupStorageFragment(),null,false,null);
                    break;
                case 2:
                {
                    // Passes the id on under the same key in the fragment's arguments, so the
                    // options fragment gets 2 here, just as in the intent.
                    Bundle data = new Bundle();
                    data.putInt("EXTRA_SETTING_ID", 2);
                    showFragment(Fragment.instantiate(this,
                                                      BackupOptionsFragment.class.
                                                      getName(),
                                                      data),null,false,null);
                    break;
                }
                case 3:
                {
                    Bundle data = new Bundle();
                    data.putInt("EXTRA_SETTING_ID", 3);
                    showFragment(Fragment.instantiate(this,
                                                      BackupOptionsFragment.class.
                                                      getName(),
                                                      data),null,false,null);
                    break;
                }
                case 4:
                {
                    Bundle data = new Bundle();
                    data.putInt("EXTRA_SETTING_ID", 4);
                    showFragment(Fragment.instantiate(this,
                                                      BackupOptionsFragment.class.
                                                      getName(),
                                                      data),null,false,null);
                    break;
                }
                case 5:
                    // Both branches finish the activity, so id 5 never leaves a screen open: it
                    // either hands off to the purchase flow or shows the toast and closes.
                    if(NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
                        BackupController.purchaseBackupLink(this);
                        finish();
                    } else {
                        UiUtils.makeToast(NetworkMessages.getNetworkMessage(1), 1);
                        finish();
                    }
                    break;
                case 6:
                {
                    Bundle data = new Bundle();
                    data.putInt("EXTRA_SETTING_ID", 6);
                    showFragment(Fragment.instantiate(this,
                                                      BackupOptionsFragment.class.
                                                      getName(),
                                                      data),null,false,null);
                    break;
                }
                // For example, 0 from a missing extra, or 7, closes the activity and shows
                // nothing.
                default:
                    finish();
                    break;
            }
        }

    }



}
