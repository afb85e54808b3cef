/*
 * Builds a storage settings list with a summary entry, the auto-clean and scan-history toggles,
 * cloud backup, moving data between internal and removable storage, and secure delete.
 * onCreateView fills the adapter with items, each given a numeric id. onResume looks up ids 3, 8
 * and 9 to refresh their subtitles in place, and onSettingItemClick switches on the same numbers.
 * The auto-clean toggle can defer its flip until a permission wizard returns, handing the clicked
 * holder and item to onActivityResult through two fields. While resumed, the fragment is a
 * registered Handler2, and notification 32 refreshes the activity titles on the UI thread.
 */
package com.bratavio.platform.storage.ui.storagesettings;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.alerts.SecureDeleteHelper;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.storage.StringRes;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

public class StorageSettingsFragment extends com.bratavio.platform.contactsearch.SettingsFragment implements Handler2{

    //Handles the toggle switch for Auto Clean to make sure permissions are taken care of
    SettingCheckBoxViewHolder owner;
    /**
     * Set together in case 2 of onSettingItemClick and cleared together in onActivityResult after
     * the flip is applied. If either is null when a result arrives, the toggle is found again by
     * id 2 instead.
     */
    ToggleSettingItem autoCleanItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the adapter first, so recreating the view does not add a second copy of each item.
     * Ids 2 and 11 are added only before Marshmallow, and ids 8 and 9 only on non-KitKat devices,
     * so onResume and onActivityResult must allow for them being absent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
            1. overall summary page
            2. Automatic Cleaning and clear scan history
            3. Cloud Backup
            5. Move data between internal and external storage
            6. Secure Delete
        */
        adapter.clearItems();

        //1.
        TextItem item;
        // Id 0, the entry that opens the storage summary screen.
        item = new TextItem(0,ResourceUtils.getString(StringRes.storage_summary));
        if(item !=null) {
            item.enabled = true;
            addItem(item);
        }

        //2 - Do not include this item for Marshmallow devices
        if(!DeviceInfo.isMarshmallowOrLater()){
            ToggleSettingItem toggle_item = new ToggleSettingItem(2
                    , ResourceUtils.getString(StringRes.storage_auto_clean)
                    , ResourceUtils.getString(StringRes.storage_auto_clean_description)
                    , StorageCardHelper.isStorageBusy()); //Whether turned on or not comes via this
            addItem(toggle_item);
            // Id 11 reads the same CleanCacheHelper flag that case 11 of onSettingItemClick
            // writes, so a rebuilt list shows the value last chosen.
            toggle_item = new ToggleSettingItem(11
                    , ResourceUtils.getString(StringRes.storage_clear_history)
                    , ResourceUtils.getString(StringRes.storage_clear_history_descr)
                    , CleanCacheHelper.isAutoCleanEnabled()); //Whether turned on or not comes via this
            addItem(toggle_item);
        }

        //3.
        LogHelper.log("GENERAL",1,"FrgStorageSettings :including backup restore");
        // With no backup date the entry is a plain TextItem; with one, it is a StringSettingItem
        // whose subtitle is formatted with that date. Both branches remove any existing id 3
        // first, so only one backup entry is left.
        if(RdmBackupManager.getLastBackupDate() == null){
            adapter.removeItemById(3);
            item = new TextItem(3,ResourceUtils.getString(StringRes.storage_backup_to_cloud));
            addItem(item);
        }else{
            adapter.removeItemById(3);
            StringSettingItem backup_item = new StringSettingItem(3,ResourceUtils.getString(StringRes.storage_backup_to_cloud), ResourceUtils.getFormattedString(StringRes.storage_backup_subtitle,RdmBackupManager.getLastBackupDate()));
            addItem(backup_item);
        }

        //5.
        if(!DeviceInfo.isKitKat()){
            LogHelper.log("GENERAL",1,"FrgStorageSettings :including move data");
            //For now 0 is used !!
            StringSettingItem move_item = new StringSettingItem(8
                    , ResourceUtils.getString(StringRes.storage_move_internal_to_external)
                    , getFormattedString(StringRes.storage_move_internal_to_external_descr,"0"));
            addItem(move_item);

            StringSettingItem move_item2 = new StringSettingItem(9
                    , ResourceUtils.getString(StringRes.storage_move_external_to_internal)
                    , getString(StringRes.msg_sdcard_not_present));
            addItem(move_item2);
        }
        //6.
        LogHelper.log("GENERAL",1,"FrgStorageSettings :including secure delete");
        // Id 10 is the secure delete entry and is added on every device.
        item = new TextItem(10, ResourceUtils.getString(StringRes.storage_delete_from_phone));
        addItem(item);
        // The superclass builds the view only after the adapter has been filled above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationManager.getInstance().addNotifier(40, this, 650);
        // updateSummary casts the host activity to BaseActionBarActivity, so this fragment must be
        // hosted by that activity type. The addNotifier call above uses the same arguments as
        // removeNotifier in onPause.
        updateSummary();

        if(adapter == null) {
            LogHelper.log("BACKUP",1,"Adapter null");
        } else {
            // The backup entry is replaced only when a date exists and id 3 is already in the
            // list. Re-inserting at the old index i keeps its position. Without a date, the entry
            // built in onCreateView is left as it is.
            if (RdmBackupManager.getLastBackupDate() != null) {
                int i = adapter.indexOfId(3);
                LogHelper.log("BACKUP", 1, "position :" + i);
                if (-1 != i) {
                    adapter.removeItemById(3);
                    StringSettingItem backup_item = new StringSettingItem(3, ResourceUtils.getString(StringRes.storage_backup_to_cloud), ResourceUtils.getFormattedString(StringRes.storage_backup_subtitle, RdmBackupManager.getLastBackupDate()));
                    adapter.insertItem(backup_item, i);
                }
            }

            if(!DeviceInfo.isKitKat()) {
                int move_to_ext = adapter.indexOfId(8);
                int move_to_int = adapter.indexOfId(9);

                if (-1 != move_to_ext) {
                    // Multiplying by 100 before dividing keeps whole-percent precision. For
                    // example, 16 GB free of 64 gives 1600/64 = 25, and 10 of 64 gives 1000/64 =
                    // 15 after truncation. The total > 0 guard leaves 0 instead of dividing by
                    // zero.
                    long total_len = StorageUtils.getAllInternalTotalSpace(ApplicationManager.getAppContext());
                    int free_percentage = 0;
                    if (total_len > 0) {
                        long free_len = StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());
                        free_percentage = (int) ((free_len * 100) / total_len);
                    }
                    // The subtitle is changed on the existing item object, and notifyItemChanged
                    // then rebinds only that row.
                    StringSettingItem sitem = (StringSettingItem) adapter.findItemById(8);
                    sitem.text2 = ResourceUtils.getFormattedString(StringRes.storage_move_internal_to_external_descr, free_percentage);
                    adapter.notifyItemChanged(move_to_ext);
                }

                if (-1 != move_to_int) {
                    if (DeviceInfo.hasRemovableStorage(getContext())) {
                        long ext_free_len = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext());
                        long ext_total_len = StorageUtils.getAllExternalTotalSpace(ApplicationManager.getAppContext());
                        // Float division, then truncation by the int cast. For example, 3 GB free
                        // of 8 gives 37.5, which shows as 37.
                        float free_percentage_ext = ((float) ext_free_len / (float) ext_total_len) * 100;
                        int ext_free_percentage = (int) free_percentage_ext;
                        StringSettingItem sitem = (StringSettingItem) adapter.findItemById(9);
                        sitem.text2 = ResourceUtils.getFormattedString(StringRes.storage_move_external_to_internal_descr, ext_free_percentage);
                        adapter.notifyItemChanged(move_to_int);
                    }
                }
            }
        }
    }

    /**
     * Each case matches one of the ids given in onCreateView. Any other value does nothing.
     */
    @Override
    public void onSettingItemClick(SettingsListAdapter adapter,int position, View view, SettingsItem item, SettingViewHolder holder) {
        boolean isToggleChecked = false;
        // Handle item clicks
        EventSource build_info = ApplicationManager.getInstance().getBuildInfo();
        LogHelper.log("GENERAL",1,"FrgStorageSettings : onListItemClicked :" + item.getViewType());
        switch (item.getViewType()) {
            case 0:{ //Summary
                // The summary screen is hosted by BaseActionBarActivity, which is told the
                // fragment class name through the extra. FLAG_ACTIVITY_SINGLE_TOP reuses the
                // activity if it is already on top instead of stacking a second one.
                Intent intent = new Intent(this.getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", StorageSummaryFragment.class.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case 2:{ //Automatic cleaning

                // When isSdCardPermissionMissing() returns true, the toggle flips at once and a
                // storage refresh follows. Otherwise the holder and item are saved and the flip
                // waits for the permission result in onActivityResult.
                if(CleanCacheHelper.isSdCardPermissionMissing()) {  //Check if SD Card permission missing ?
                    // The current checkbox state is inverted in both the model (checked2) and the
                    // view, so a later rebind shows the same value the user sees.
                    isToggleChecked = ((SettingCheckBoxViewHolder) holder).checkBox.isChecked();
                    ((ToggleSettingItem) item).checked2 = !isToggleChecked;
                    ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(!isToggleChecked);

                    StorageCardHelper.triggerStorageRefresh();
                }else{
                    // If no permission is denied, requestStoragePermissions returns without
                    // opening the wizard. These two fields then stay set until a later result with
                    // request code 102 arrives.
                    owner = (SettingCheckBoxViewHolder) holder;
                    autoCleanItem = (ToggleSettingItem) item;
                    requestStoragePermissions();
                }
                break;
            }
            case 11:{ //Clear scan history

                isToggleChecked = ((SettingCheckBoxViewHolder) holder).checkBox.isChecked();
                ((ToggleSettingItem) item).checked2 = !isToggleChecked;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(!isToggleChecked);

                // Persists the new state, so the next onCreateView shows it through
                // CleanCacheHelper.isAutoCleanEnabled().
                CleanCacheHelper.setAutoCleanEnabled(!isToggleChecked);
                LogHelper.log("SCAN_CACHE",1,"clear history :" + (!isToggleChecked?true:false));
                break;
            }
            case 3:{ //Backup and restore
                //Check if subscribed !!
                if(FeatureFlags.isAdvanceFdn()) {
                    // On the isAdvanceFdn path, a premium dialog is shown instead of the backup
                    // screen only when feature 12 is supported and the build is unactivated on the
                    // server, on trial, or expired. On the other path, policy 12 being disabled
                    // produces a toast with the backup version text.
                    if(FeatureFlags.isSupportedCode(12) == true &&(!build_info.isActivatedOnServer() || build_info.isTrial() || build_info.isExpired() )){
                        {
                            BaseDialogFragment dialog = PremiumDialogHelper.buildPremiumDialog();
                            dialog.show(getActivity().getSupportFragmentManager(), "");
                        }
                    }else{
                        RdmBackupManager.launchBackupActivity();
                    }
                }else if(!ApplicationManager.getInstance().getPolicyHandler().isEnabled(12)) {
                    UiUtils.makeToast(RdmBackupManager.getBackupVersionInfo(), 0);
                }else{
                    RdmBackupManager.launchBackupActivity();
                }
                break;
            }
            case 8:{ //Move data to external storage
                // Checks run in a fixed order: removable storage, then backup/restore busy, then
                // move data running, then secure delete state. The first condition that blocks
                // shows its message and ends the click.
                if(!DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())){
                    UiUtils.makeToast(StringRes.msg_sdcard_not_present, 0);
                } else {
                    boolean is_backup_restore_busy = RdmBackupManager.checkAndNotifyBusy();
                    if(is_backup_restore_busy == false) {
                        boolean is_move_data_active = MoveDataUtil.isMoveDataRunning();
                        if (is_move_data_active) {
                            UiUtils.makeToast(StringRes.msg_move_data_internal_in_progress, 0);
                        }  else{
                            //Check for other conditions as well.
                            int secure_delete_state = SecureDeleteHelper.getSecureDeleteState();
                            // A secure delete state of 2 gets the delete-personal message, and any
                            // other nonzero state gets the wipe message.
                            if(secure_delete_state != 0) {
                                if(2 == secure_delete_state)
                                    UiUtils.makeToast(StringRes.msg_delete_personal_in_progress, 0);
                                else
                                    UiUtils.makeToast(StringRes.msg_warn_wipe_in_progress, 0);
                                // Leaves the switch so openMoveDataScreen below is not reached.
                                break;
                            }

                            // Case 8 passes 0 and case 9 passes 1 to the same screen.
                            MoveDataUtil.openMoveDataScreen(0);
                        }
                    }
                }
                break;
            }
            case 9:{ //Move data to internal storage
                if(!DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())){
                    UiUtils.makeToast(StringRes.msg_sdcard_not_present, 0);
                } else {
                    boolean is_backup_restore_busy = RdmBackupManager.checkAndNotifyBusy();
                    if(is_backup_restore_busy == false) {
                        // Unlike case 8, this blocks on isMoveDataCompleted() returning true
                        // rather than on isMoveDataRunning().
                        boolean is_move_data_completed = MoveDataUtil.isMoveDataCompleted();
                        if (is_move_data_completed == true) {
                            UiUtils.makeToast(StringRes.msg_move_data_external_in_progress, 0);
                        } else {
                            //Check for other conditions as well.
                            int secure_delete_state = SecureDeleteHelper.getSecureDeleteState();
                            if(secure_delete_state != 0) {
                                if(2 == secure_delete_state)
                                    UiUtils.makeToast(StringRes.msg_delete_personal_in_progress, 0);
                                else
                                    UiUtils.makeToast(StringRes.msg_warn_wipe_in_progress, 0);
                                break;
                            }

                            MoveDataUtil.openMoveDataScreen(1);
                        }
                    }
                }
                break;
            }
            case 10:{ //Secure delete
                // An expired license is checked before the backup and move-data checks. When move
                // data is busy, isMoveDataCompleted() chooses which of the two progress messages
                // is shown.
                if (ApplicationManager.getInstance().getBuildInfo().isExpired()) {
                    UiUtils.makeToast(ResourceUtils.getString((StringRes.phone_msg_svc_license_expired)), 0);
                } else {
                    boolean is_backup_restore_busy = RdmBackupManager.checkAndNotifyBusy();
                    if(is_backup_restore_busy == false) {
                        //Check for Move data here !!
                        boolean moveDataBusy = MoveDataUtil.isMoveDataBusy();
                        if(!moveDataBusy) {
                            SecureDeleteHelper.openSecureDeleteScreen();
                        }else {
                            boolean status = MoveDataUtil.isMoveDataCompleted();
                            if(false == status)
                                UiUtils.makeToast(ResourceUtils.getString((StringRes.msg_move_data_internal_in_progress)), 0);
                            else
                                UiUtils.makeToast(ResourceUtils.getString((StringRes.msg_move_data_external_in_progress)), 0);
                        }
                    }
                }
                break;
            }
        }
    }

    public void requestStoragePermissions(){
        // The third entry is a custom permission name, checked alongside the two platform storage
        // permissions.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, "L_WRITE_SD_CARD"};
        ArrayList<String> requested_permissions;
        requested_permissions = PermissionUtil.getDeniedPermissions(getContext(), permissions);
        // Null or empty means nothing is denied, so no wizard is started and no result will come
        // back for code 102.
        if (null == requested_permissions || requested_permissions.isEmpty()) {
            return;
        }
        Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, requested_permissions);
        // The wizard reads its arguments as a bundle nested under this extra, not as top-level
        // intent extras.
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        // Request code 102 is the one onActivityResult handles.
        startActivityForResult(intent, 102);
    }

    @Override
    public String getAnalyticsName() {
        return "Storage : "+getString(StringRes.ga_storage_settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            case 102:{ //Storage permission request
                // A wizard that returns no intent leaves the toggle and the saved fields
                // untouched.
                if (null == intent) {
                    break;
                }
                // A missing status array is treated as not granted, the same as any single false
                // entry. Both show a toast and leave the toggle unchanged.
                boolean[] permission_status = intent.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
                if(null == permission_status) {
                    UiUtils.makeToast(StringRes.clean_cache_permission_not_granted, 1);
                    break;
                }
                for (int i = 0; i < permission_status.length; i++) {
                    if (permission_status[i] == false) {
                        UiUtils.makeToast(StringRes.clean_cache_permission_not_granted, 1);
                        return;
                    }
                }

                // Without a saved holder, the toggle is looked up by id 2 and flipped in the
                // model, and its row is rebound. If id 2 is not in the list, as on Marshmallow and
                // later, nothing changes.
                if (null == owner || null == autoCleanItem) {
                    int pos = adapter.indexOfId(2);
                    if (-1 == pos) {
                        break;
                    }
                    ToggleSettingItem toggle = (ToggleSettingItem) adapter.findItemById(2);
                    toggle.checked2 = !toggle.checked2;
                    adapter.notifyItemChanged(pos);
                    StorageCardHelper.triggerStorageRefresh();
                    break;
                }
                // The flip goes through the saved holder. Both fields are then cleared so a later
                // result cannot reuse a stale holder.
                boolean isToggleChecked = owner.checkBox.isChecked();
                autoCleanItem.checked2 = !isToggleChecked;
                owner.checkBox.setChecked(!isToggleChecked);
                owner = null;
                autoCleanItem = null;
                StorageCardHelper.triggerStorageRefresh();
                break;
            }
        }
    }

    /**
     * One percent value p both chooses the state label and fills the description. For example, p =
     * 40 formats "40%" into storage_msg_percent_free. It is called from onResume and, through
     * SummaryUpdater, from handle.
     */
    final void updateSummary() {
        String cardTitle = getString(StorageCardHelper.getStorageTitleRes());
        int p = StorageCardHelper.getStoragePercent();
        String cardLabel = getString(StorageCardHelper.getStateLabelRes(StorageCardHelper.getStorageState(p)));
        String cardDescription = String.format(getString(StringRes.storage_msg_percent_free), p + "%");
        ((BaseActionBarActivity)getActivity()).setTitles( cardTitle, cardLabel, cardDescription );
    }

    @Override
    public int handle(int notificationId, Object data) {
        switch (notificationId) {

            case 32:
                if( getActivity() == null ){
                    return 3;
                }
                getActivity().runOnUiThread(new SummaryUpdater(this));
                break;
            default:
            //ignore
        }
        return 2;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, handle() receives nothing until addNotifier runs again, which onResume
        // does.
        ApplicationManager.getInstance().removeNotifier(40, this, 650);
    }
}
