/*
 * Shows a five-entry backup storage menu and turns each tap into a launch of ScrBackupActivity
 * carrying a setting id. onCreateView fills the adapter, and onSettingItemClick checks for a
 * network connection on every entry except auto backup. Backup, restore and delete also need
 * RdmBackupManager.canStartOperation to allow them. Restore and delete may first open a password
 * screen from SettingsFacade. Its result returns through onActivityResult under request code 100
 * or 101, which repeats the checks before launching.
 */
package com.bratavio.platform.backup.ui.progress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.ui.activities.ScrBackupActivity;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;

public class BackupStorageFragment extends SettingsFragment {
    
    @Override
    public String getAnalyticsName() {
        return "Storage : " + getString(BackupStrings.phone_ga_bkup_launch_screen);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // The fragment must be attached here, since getActivity() is used directly.
        getActivity().setTitle(BackupStrings.lbl_backup);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing first keeps the list at exactly five entries when the view is created again;
        // without it each call would append five more.
        adapter.clearItems();
        // Item ids: 1 backup, 2 auto backup, 3 restore, 4 delete, 5 buy space
        addItem(new TextItem(1, ResourceUtils
                .getString(BackupStrings.storage_backup)));
        
        addItem(new TextItem(2, ResourceUtils
                .getString(BackupStrings.storage_auto_backup)));
        addItem(new TextItem(3, ResourceUtils
                .getString(BackupStrings.storage_restore)));
        addItem(new TextItem(4, ResourceUtils
                .getString(BackupStrings.storage_delete)));

        addItem(new TextItem(5, ResourceUtils
                .getString(BackupStrings.storage_buy_space)));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingViewHolder holder) {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // Dispatches on the tapped item's view type; a value outside 1 to 5 matches no case and
        // does nothing.
        switch (item.getViewType()) {
            case 1:
                // These log lines only record flag state (here also the premium-lapse state) and
                // do not change the flow.
                LogHelper.log("BACKUP", 1, "BuildConfiguration.isPremiumFeature(ServiceConstants.BACKUP_MONITOR) :" + FeatureFlags.isSupportedCode(12) + ":"
                        + buildInfo.hasPremiumLapsed());
                // Connectivity is checked first, then the manager's permission for operation 2; if
                // either fails nothing launches. This entry launches with setting id 2.
                if(isNetworkAvailable()) {
                    if(RdmBackupManager.canStartOperation(2))
                        startBackupActivity(2);
                }
                break;

            case 2:
                LogHelper.log("BACKUP", 1, "BuildConfiguration.isPremiumFeature(ServiceConstants.BACKUP_MONITOR) :" + FeatureFlags.isSupportedCode(12));
                // Auto backup skips both the network check and canStartOperation and launches with
                // setting id 1.
                startBackupActivity(1);
                break;

            case 3: {
                LogHelper.log("BACKUP", 1, "BuildConfiguration.isPremiumFeature(ServiceConstants.BACKUP_MONITOR) :" + FeatureFlags.isSupportedCode(12));
                if(isNetworkAvailable()) {
                    if(RdmBackupManager.canStartOperation(3)) {
                        // A non-null intent means a password prompt is shown first, and its
                        // outcome arrives in onActivityResult under request code 100. A null
                        // intent means no prompt is needed, so the restore launches at once.
                        Intent intent = SettingsFacade.createLaunchIntent(getActivity());
                        if(null != intent) {
                            LogHelper.log("CAT_SECURE_DELETE", 1, "RestoreClick : showing password prompt");
                            intent.putExtra(SettingsFacade.getScreenTitleKey(), getString(BackupStrings.storage_restore));
                            startActivityForResult(intent, 100);
                        }
                        else {
                            LogHelper.log("CAT_SECURE_DELETE", 1, "RestoreClick : password already entered");
                            startBackupActivity(3);
                        }
                    }
                }
                break;
            }

            case 4: {
                LogHelper.log("BACKUP", 1, "BuildConfiguration.isPremiumFeature(ServiceConstants.BACKUP_MONITOR) :" + FeatureFlags.isSupportedCode(12));
                if(isNetworkAvailable()) {
                    if(RdmBackupManager.canStartOperation(4)) {
                        // Same split as restore: a prompt under request code 101, or a direct
                        // launch with setting id 4 when no intent is returned.
                        Intent intent = SettingsFacade.createLaunchIntent(getActivity());
                        if(null != intent) {
                            LogHelper.log("CAT_SECURE_DELETE", 1, "DeleteClick : showing password prompt");
                            intent.putExtra(SettingsFacade.getScreenTitleKey(), getString(BackupStrings.storage_delete));
                            startActivityForResult(intent, 101);
                        }
                        else {
                            LogHelper.log("CAT_SECURE_DELETE", 1, "DeleteClick : password already entered");
                            startBackupActivity(4);
                        }
                    }
                }
                break;
            }

            case 5: {
                LogHelper.log("BACKUP", 1, "BuildConfiguration.isPremiumFeature(ServiceConstants.BACKUP_MONITOR) :" + FeatureFlags.isSupportedCode(12));
                if(isNetworkAvailable()) {
                    // Buying space needs only connectivity, not canStartOperation.
                    startBackupActivity(5);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                // The prompt ran in another activity, so connectivity and the manager's gate are
                // checked again on return. Any result other than RESULT_OK starts nothing.
                if(Activity.RESULT_OK == resultCode && isNetworkAvailable()) {
                    if(RdmBackupManager.canStartOperation(3))
                        startBackupActivity(3);
                }
                break;
            }

            case 101: {
                // Mirrors request 100 for delete, launching with setting id 4.
                if(Activity.RESULT_OK == resultCode && isNetworkAvailable()) {
                    if(RdmBackupManager.canStartOperation(4))
                        startBackupActivity(4);
                }
                break;
            }
        }
    }

    private void startBackupActivity(int settingId) {
        // The intent is built from the application context but started through the host activity,
        // so the fragment must still be attached.
        Context context = ApplicationManager.getInstance().getContext();
        Intent intent = new Intent(context, ScrBackupActivity.class);
        intent.putExtra("EXTRA_SETTING_ID", settingId);

        // Restore and delete get the password-protected flag on both paths, prompted or not. For
        // example, settingId 4 yields EXTRA_SETTING_ID=4 plus EXTRA_IS_PASSWORD_PROTECTED=true,
        // while 5 carries only the id.
        if(3 == settingId
                || 4 == settingId) {
            intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        }

        getActivity().startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        boolean isInternetAvailable = true;
        // Besides returning false, a missing connection shows the no-network dialog on every call,
        // including from onActivityResult. A null dialog from the factory is skipped, but the
        // result is still false.
        if(!NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
            BaseDialogFragment dialog = NetworkErrorDialogFactory.createNoNetworkDialog();
            if (dialog != null) {
                showDialog(dialog, null);
            }

            isInternetAvailable = false;
            LogHelper.log("BACKUP", 1, "Internet not available");
        }

        return isInternetAvailable;
    }
}
