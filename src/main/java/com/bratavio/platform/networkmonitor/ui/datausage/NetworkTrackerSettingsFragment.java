/*
 * Settings screen with three items: a tracker toggle (id 0), a data usage summary (id 1) and a
 * data plan entry (id 2), each item's id matching its view type. On Android M and later a tap
 * first checks for denied permissions and, if any, launches a permission activity, then replays
 * the tapped action in onActivityResult using lastItemType. Toggling starts a ToggleTrackerTask
 * and disables every item; onTrackerTaskFinished clears the task reference, refreshes the titles
 * and re-enables items. Notifier events 46 and 109 are posted to the UI thread while the view
 * exists, and dialog buttons come back through onPositiveClick and onNegativeClick.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.alerts.DataNetworkMenuUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.platform.services.NetworkMonitorService;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

public class NetworkTrackerSettingsFragment extends SettingsFragment
        implements Handler2, ButtonListener {
    /**
     * Key passed to every DataPlanHelper and DataPlanSettings lookup in updateActionBar; it is
     * never changed, so only this network's plan is shown.
     */
    private String networkType = "NETWORK_MOBILE";
    /**
     * View type of the last tapped item, saved before the permission activity starts so
     * onActivityResult can resume the same action.
     */
    private int lastItemType;
    private boolean simPresent;
    /**
     * Re-read from TrackerPreferences in onCreate, onResume and updateActionBar, but flipped
     * locally in enableTracker before the background task runs.
     */
    boolean trackerEnabled;
    /**
     * Non-null while a toggle is running; handleTrackerToggle refuses a second toggle until
     * onTrackerTaskFinished sets it back to null.
     */
    private ToggleTrackerTask toggleTask;
    /**
     * Permissions still denied at the last tap, checked against the permission activity's result.
     */
    private ArrayList<String> requiredPermissions;
    private BaseDialogFragment newSimDialog;
    /**
     * Both dialog references exist only so onPositiveClick can tell which dialog was answered by
     * identity comparison.
     */
    private BaseDialogFragment trackerOffDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerPreferences prefs = TrackerPreferences.getInstance();
        trackerEnabled = prefs.isTrackerEnabled();

        // Set from whether a data plan is configured, not from SIM detection.
        simPresent = DataPlanHelper.getInstance().hasDataPlanSet();

        // Items are added here so that findItemById(0), (1) and (2) work in the click handlers and
        // refresh methods.
        buildSettingsItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateActionBar();
        // Registration is undone in onDestroyView with the same arguments, so handle is only
        // called while a view exists.
        ApplicationManager.getInstance().addNotifier(54, this, 950);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void buildSettingsItems() {
        // When this service is enabled, the toggle is built disabled (last argument
        // !popupEnabled), and so are the summary and plan items.
        NetworkMonitorService networkMonitorService = (NetworkMonitorService) ApplicationManager.getInstance().getPolicyHandler().getFlag(13);
        boolean popupEnabled = networkMonitorService.isEnabled();
        boolean hasUsagePermission = NetworkMonitorHelper.hasUsageAccessPermissions();
        
        // Shown checked only when both the preference and usage access hold; an enabled preference
        // without usage access shows unchecked.
        this.addItem(new ToggleSettingItem(0,
                this.getString(NetworkMonitorStrings.du_settings_title_tracker),
                this.getString(NetworkMonitorStrings.du_settings_sub_title_tracker),
                trackerEnabled && hasUsagePermission, !popupEnabled));

        // 1 only when the service is disabled and usage access is granted; items 1 and 2 are
        // enabled only if that holds and the tracker is on.
        int isBaselineCreated = (!networkMonitorService.isEnabled() && hasUsagePermission) ? 1 : 0;
        TextItem dataUsageItem = new TextItem(1, this.getString(NetworkMonitorStrings.du_settings_title_summary), isBaselineCreated != 0 && trackerEnabled);
        dataUsageItem.setSelectable(false);
        this.addItem(dataUsageItem);

        TextItem dataPlanItem = new TextItem(2, this.getString(NetworkMonitorStrings.du_settings_title_data_plan), isBaselineCreated != 0 && trackerEnabled);
        this.addItem(dataPlanItem);
    }

    @Override
    public String getAnalyticsName() {
        return "Network Monitor" + this.getString(NetworkMonitorStrings.du_ga_settings_home_screen);
    }

    /**
     * Handles tap on list items.
     */
    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view,
                            SettingsItem settingItem, SettingViewHolder holder) {
        // When buildFragmentIntent returns an intent the tap is consumed: a disabled summary or
        // plan item only shows the tracker-off toast, and any other item opens the permission
        // screen with request code 1001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lastItemType = settingItem.getViewType();
            requiredPermissions = PermissionUtil.getDeniedPermissions(getAppContext(), NetworkMonitorHelper.getRequiredPermissions());
            Intent permissionIntent = NetworkMonitorHelper.buildFragmentIntent(getAppContext(), requiredPermissions);
            if (permissionIntent != null) {
                if ((lastItemType == 1
                        || lastItemType == 2)
                        && !settingItem.enabled2) {
                    UiUtils.makeToast(NetworkMonitorStrings.du_msg_tracker_off, 1);
                } else {
                    startActivityForResult(permissionIntent, 1001);
                }
                return;
            }
        }
        // Reached on pre-M devices or when no permission intent was built.
        switch (settingItem.getViewType()) {
            case 0:
                handleTrackerToggle();
                break;
            case 1:
                openDataUsageDetails();
                break;
            case 2:
                handleDataPlanClick();
                break;
            default:
                break;
        }
    }

    /**
     * Perform check of details available for plan.
     * If no SIM is detected show dialog indicating no sim inserted, prompt user to insert to setup data plan
     * If plan is available for other SIM card then show dialog indicate other SIM detected, prompt to configure or discard config.
     * If plan is configured, view Data plan details. silently proceeds
     */
    private void handleDataPlanClick() {
        // The click path dispatches without checking the item's enabled state, so each action
        // checks it itself, including when replayed from onActivityResult.
        if (!adapter.findItemById(2).enabled2) {
            UiUtils.makeToast(NetworkMonitorStrings.du_msg_tracker_off, 1);
            return;
        }
        // The SIM checks run only on M and later; older versions go straight to the plan details.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance2(getHostActivity());
            /**
             * If no SIM is detected show dialog to indicate no SIM/cannot read SIM permission.
             */
            if (!telephonyInfo.hasImsi()) {
                showNoSimDialog();
                return;
            } /**
             * if data plan is set for other sim then shw dialog to indicate other SIM is detected.
             */
            if (DataPlanHelper.getInstance().isPlanForOtherSim()) {
                showNewSimDialog();
                return;
            }
        }
        openDataPlanDetails();
    }

    private void openDataPlanDetails() {
        // Checked again because this is also reached from the new-SIM dialog's positive button.
        if (!adapter.findItemById(2).enabled2) {
            UiUtils.makeToast(NetworkMonitorStrings.du_msg_tracker_off, 1);
            return;
        }
        // If the item is enabled but the tracker is off, nothing happens and no message is shown.
        if (trackerEnabled) {
            Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME",
                    DataPlanFragment.class.getName());
            launchActivity(intent);
        }
    }

    /**
     * show dialog telling no sim is present and cannot read SIM permission is denied on that case.
     */
    private void showNoSimDialog() {
        // Not stored in a field, so onPositiveClick matches neither reference and just dismisses
        // it.
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle((CharSequence) ResourceUtils.getString(NetworkMonitorStrings.du_lbl_data_plan));
        dialog.setDescription(ResourceUtils.getString(NetworkMonitorStrings.du_msg_sim_not_present));
        dialog.setPositiveButton(ResourceUtils.getString(NetworkMonitorStrings.du_dlg_no_sim_btn_title), this);
        showDialog(dialog, null);
    }

    /**
     * show dialog confirming if new sim card is being used.
     */
    private void showNewSimDialog() {
        newSimDialog = new BaseDialogFragment();
        newSimDialog.setTitle((CharSequence) ResourceUtils.getString(NetworkMonitorStrings.du_lbl_data_plan));
        newSimDialog.setDescription(ResourceUtils.getString(NetworkMonitorStrings.du_msg_configured_sim_not_present));

        // Positive opens the plan details through onPositiveClick; negative only dismisses.
        newSimDialog.setPositiveButton(ResourceUtils.getString(NetworkMonitorStrings.du_dlg_new_sim_btn1_title), this);
        newSimDialog.setNegativeButton(ResourceUtils.getString(NetworkMonitorStrings.du_dlg_new_sim_btn2_title), this);
        showDialog(newSimDialog, null);
    }

    private void openDataUsageDetails() {
        if (!adapter.findItemById(1).enabled2) {
            UiUtils.makeToast(NetworkMonitorStrings.du_msg_tracker_off, 1);
            return;
        }
        if (trackerEnabled) {
            Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME",
                    DataUsageSummaryFragment.class.getName());
            launchActivity(intent);
        }
    }

    private void handleTrackerToggle() {

        // The running-task check comes before the disabled-item check; both show the same
        // in-progress toast.
        if (toggleTask != null) {
            UiUtils.makeToast(NetworkMonitorStrings.du_msg_tracker_task_in_progress, 1);
            LogHelper.log("NETWORK_MONITOR", 1,
                    "DuSettings: cannot toggle tracker as toggle tracker task is running");
            //tracker switch activity is in progress
            return;
        }
        if (!adapter.findItemById(0).enabled2) {
            LogHelper.log("NETWORK_MONITOR", 1, "DuSettings: tracker list item is disabled.");
            UiUtils.makeToast(NetworkMonitorStrings.du_msg_tracker_task_in_progress, 1);
            return;
        }
        // Switching off needs confirmation, and the dialog's positive button then calls
        // enableTracker; switching on is immediate.
        if (trackerEnabled) {
            showTrackerOffConfirm();
        } else {
            enableTracker();
        }
    }

    private void showTrackerOffConfirm() {
        trackerOffDialog = new BaseDialogFragment();
        trackerOffDialog.setTitle(NetworkMonitorStrings.du_title_tracker_off_confirm_dlg);
        int description = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? NetworkMonitorStrings.du_desc_tracker_off_confirm_dlg_m : NetworkMonitorStrings.du_desc_tracker_off_confirm_dlg;
        trackerOffDialog.setDescription(description);
        trackerOffDialog.setPositiveButton(NetworkMonitorStrings.btn_ok, this);
        trackerOffDialog.setNegativeButton(NetworkMonitorStrings.btn_cancel, this);
        showDialog(trackerOffDialog, null);
    }

    private void enableTracker() {
        // Despite its name this flips trackerEnabled either way, so it both enables and, after the
        // confirm dialog, disables the tracker.
        ToggleSettingItem item = (ToggleSettingItem) adapter.findItemById(0);
        trackerEnabled = !trackerEnabled;
        item.checked2 = trackerEnabled;

        // Setting toggleTask and disabling all three items together blocks any further toggle or
        // navigation until onTrackerTaskFinished re-enables them through refreshItems.
        toggleTask = new ToggleTrackerTask(this);
        android.support.v4.os.AsyncTaskCompat.executeParallel(toggleTask, new Void[0]);
        setItemEnabled(0, false);
        setItemEnabled(1, false);
        setItemEnabled(2, false);
        adapter.notifyDataSetChanged();

        String status = (trackerEnabled) ? getString(NetworkMonitorStrings.du_ga_status_enabled) : getString(NetworkMonitorStrings.du_ga_status_disabled);
        GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                "Setting Changed",
                getString(NetworkMonitorStrings.du_ga_action_settings_changed_tracker) + status,
                null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        ApplicationManager.getInstance().removeNotifier(54, this, 950);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Settings are unloaded on stop only when the stored preference says the tracker is off.
        if (!TrackerPreferences.getInstance().isTrackerEnabled()) {
            NetworkMonitorHelper.unloadSettings2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackerPreferences trackerPreferences = TrackerPreferences.getInstance();
        // Re-read because the preference and the plan may have changed while the screen was
        // hidden.
        trackerEnabled = trackerPreferences.isTrackerEnabled();
        simPresent = DataPlanHelper.getInstance().hasDataPlanSet();
        updateActionBar();
    }

    private void updateActionBar() {
        String sub1Title;
        String sub2Title;
        DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
        TrackerPreferences trackerPreferences = TrackerPreferences.getInstance();
        trackerEnabled = trackerPreferences.isTrackerEnabled();
        simPresent = dataPlanHelper.hasDataPlanSet();
        // Without a configured plan both subtitles stay null, and only the main title is set.
        if (!simPresent) {
            sub1Title = null;
            sub2Title = null;
        } else {
            sub2Title = dataPlanHelper.getDataUsedAndDaysRemaining(networkType);
            DataPlanSettings dataPlanSettings = DataPlanSettings.getInstance();
            int cycleDay = dataPlanSettings.getPlanType(networkType);
            // The status subtitle shows only for cycle day 1, or for cycle day 2 when
            // the custom bill cycle is in progress. Any other value gives no status line.
            if ((1 == cycleDay)
                    || ((2 == cycleDay)
                    && NetworkMonitorHelper.isDataPlanCycleInProgress(dataPlanHelper.getBillCycle(networkType)))) {
                sub1Title = NetworkMonitorHelper.getStatusMessage(dataPlanHelper.getPlanStatus(networkType));
            } else {
                sub1Title = null;
            }
        }
        // The cast requires the host activity to be a BaseActionBarActivity.
        BaseActionBarActivity activity = (BaseActionBarActivity) (getHostActivity());
        activity.setTitles(getString(NetworkMonitorStrings.du_settings_scr_title),
                sub1Title, sub2Title);
        // Sent after every title update, including the first one in onCreateView.
        ApplicationManager.getInstance().notifyEvent(39, DataNetworkMenuUtil.getDataNetworkMenuItem(), 98);
    }

    /**
     * Clearing toggleTask first lets handleTrackerToggle accept input again once items are
     * re-enabled.
     */
    final void onTrackerTaskFinished() {
        toggleTask = null;
        simPresent = DataPlanHelper.getInstance().hasDataPlanSet();
        updateActionBar();
        refreshItems();
    }


    /**
     * Enabled state comes only from the service flag and the stored preference: with the service
     * disabled and the tracker on, all three items are enabled; with the tracker off, only the
     * toggle is.
     */
    final void refreshItems() {
        NetworkMonitorService networkMonitorService = (NetworkMonitorService) ApplicationManager.getInstance().getPolicyHandler().getFlag(13);
        boolean popupEnabled = networkMonitorService.isEnabled();
        boolean baseLineCreated = !popupEnabled;
        TrackerPreferences trackerPreferences = TrackerPreferences.getInstance();
        boolean isTrackerEnabled = trackerPreferences.isTrackerEnabled();

        ToggleSettingItem trackerItem = (ToggleSettingItem) adapter.findItemById(0);
        // Null-guarded, unlike enableTracker, which casts the result without checking it.
        if (trackerItem != null) {
            trackerItem.checked2 = isTrackerEnabled;
        }

        setItemEnabled(0, baseLineCreated);
        setItemEnabled(2, baseLineCreated && isTrackerEnabled);
        setItemEnabled(1, baseLineCreated && isTrackerEnabled);
        adapter.notifyDataSetChanged();
    }

    final void refreshActionBar() {
        updateActionBar();
    }

    @Override
    public int handle(int handlerId, Object object) {
        int i = 0;
        if (46 == handlerId) {
            NetworkTrackerSettingsFragment duSettingsFragment = this;
            if (null != duSettingsFragment.getHostActivity()) {
                duSettingsFragment.getHostActivity().runOnUiThread(new ActionBarRefreshRunnable(duSettingsFragment));
            }
            i = 2;
        } else if (109 == handlerId) {
            NetworkTrackerSettingsFragment duSettingsFragment = this;
            if (null != duSettingsFragment.getHostActivity()) {
                duSettingsFragment.getHostActivity().runOnUiThread(new RefreshRunnable(duSettingsFragment));
            }
            i = 2;
        }
        return i;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // The checks are independent and both compare by identity; every dialog is dismissed, and
        // false is returned in all cases.
        if (dialog == trackerOffDialog) {
            enableTracker();
        }
        if (dialog == newSimDialog) {
            openDataPlanDetails();
        }
        dialog.dismiss();
        return false;
    }


    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Check if result came for data usage permission activity
        if (1001 != requestCode || null == data) {
            return;
        }
        // If any required permission was left unselected, the stored permission state is cleared
        // and the pending action is dropped.
        if (NetworkMonitorHelper.hasUnselectedItem(data, requiredPermissions)) {
            PermissionUtil.clearPermissionState();
            return;
        }

        //Proceed further after permission result
        switch (lastItemType) {
            case 0:
                // After permissions are granted, an already-enabled tracker is only refreshed
                // rather than switched off.
                if (!trackerEnabled) {
                    handleTrackerToggle();
                } else {
                    refreshItems();
                }
                break;
            case 1:
                openDataUsageDetails();
                break;
            case 2:
                handleDataPlanClick();
                break;
        }
    }
}
