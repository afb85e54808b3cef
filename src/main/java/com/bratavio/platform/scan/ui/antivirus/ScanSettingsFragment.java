/*
 * Builds the antivirus settings list and handles taps on its rows: two rows launch a scan screen,
 * two open detail screens, and the rest are toggles saved through ScanSettings,
 * AntivirusSettingsController, WebSecurityUtil and AntivirusSdk. The rows are created once in
 * onCreate2. After that, onViewCreated, onResume and onActivityResult look them up by id in the
 * inherited adapter, so they depend on the list already existing. Some toggles and the full scan
 * need storage or accessibility permissions; when any are denied they first start a permission
 * wizard for a result. onActivityResult then turns the setting on or starts the scan only if every
 * returned permission flag is true. Fragment arguments can also reopen the engine download flow
 * and scroll the list to the vulnerability scan row.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.engine.download.DownloadEngineHelper;
import com.bratavio.platform.scan.engine.download.ScanEngineFileDownloadEvent;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.scan.ui.engineupdate.EngineDownloadFragment;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import com.bratavio.sdk.antivirus.AntivirusSdk;

import java.util.ArrayList;

public class ScanSettingsFragment extends SettingsFragment {
	
	/**
	 * Argument key read in onCreate2. When its boolean is true, the fragment checks the engine
	 * download status and resumes that flow.
	 */
	private static final String KEY_ENGINE_DOWNLOAD_PENDING = "KEY_ENGINE_DOWNLOAD_PENDING";

	/**
	 * Argument key for the launch source. The int stored under it ends up in avSettingsSource,
	 * with 0 when it is absent.
	 */
	private static final String AV_SETTINGS_SOURCE = "AV_SETTINGS_SOURCE";
    
	/**
	 * Source value that makes onViewCreated scroll to the vulnerability scan row.
	 */
	private static final int ENGINE_DOWNLOAD_SOURCE = 1;

    /**
     * Row ids passed to the adapter's findItemById and indexOfId. Their numeric order is not the
     * display order, which comes only from the order of addItem calls in buildSettingsItems.
     */
    private static final int ID_SCAN_NOW = 0;
    private static final int ID_FULL_SCAN = 8;
    private static final int ID_LIST_OF_THREATS = 1;
    private static final int ID_SCHEDULE_SCAN = 2;
    private static final int ID_BACKGROUND_SCAN = 3;
    private static final int ID_APP_SCAN = 7;
    private static final int ID_CLOUD = 4;
    private static final int ID_BLOCK_PHISHING_SITES = 5;
    private static final int ID_VULNERABILITY_SCAN = 6;
    
    /**
     * Request codes for the permission wizard. onActivityResult uses them to decide which action
     * to finish.
     */
    private static final int settingsRequestCode = 100;
    private static final int PHISHING_PROTECTION_SETTINGS_REQUEST = 101;
    private static final int FULL_SCAN_REQUEST_CODE = 102;
    
    /**
     * Set from the fragment arguments in onCreate2 and read in onViewCreated. It stays 0 when no
     * arguments were supplied, so no scrolling happens.
     */
    private int avSettingsSource;

    @Override
    public String getAnalyticsName() {
        // The analytics name is the fixed prefix joined directly to a resource string, with no
        // separator added here.
        return "Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_summary);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // The rows are built before the arguments are read and before any view exists. Later
        // lookups such as indexOfId in onViewCreated and the refresh methods in onResume assume
        // the rows are already in the adapter.
        buildSettingsItems();
        
        Bundle bundle = getFragmentArguments();
    	if (bundle != null) {
    		boolean isEngineDownloadPending = bundle.getBoolean(KEY_ENGINE_DOWNLOAD_PENDING);
    		LogHelper.log("SCANNER", 1, "FrgScanSettings : onCreate() : isEngineDownloadPending: " + isEngineDownloadPending);
    		if(isEngineDownloadPending) {
    			// This branch is reached only when the pending flag is true. A final status of 1
    			// reopens the progress screen, 2 shows the confirmation dialog, and any other
    			// value does nothing.
    			ScanEngineFileDownloadEvent downloadEvent = (ScanEngineFileDownloadEvent) DownloadEngineHelper.isEngineDownloaded2();
    			if (downloadEvent.getFinalStatus() == 1) {
    				LogHelper.log("SCANNER", 1, "FrgScanSettings : onCreate() : Download was in progress");
    				showDownloadProgress();
    			} else if (downloadEvent.getFinalStatus() == 2) {
    				LogHelper.log("SCANNER", 1, "FrgScanSettings : onCreate() : Download was Failed");
    				showDownloadConfirmDialog();
    			} 
    		}
    		// This is read only when arguments exist. A missing key gives 0, which never equals
    		// ENGINE_DOWNLOAD_SOURCE.
    		avSettingsSource = bundle.getInt(AV_SETTINGS_SOURCE, 0);
    	}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar((BaseActionBarActivity) getBaseActivity());
        
        // Scroll to the vulnerability scan item for this launch source
        if (ENGINE_DOWNLOAD_SOURCE == avSettingsSource) {
        	// The scroll needs the inflated RecyclerView, which is why it happens here and not in
        	// onCreate2.
        	RecyclerView recyclerView = (RecyclerView) getView().findViewById(ViewIds.lstSettings);
        	int scanItemPosition = adapter.indexOfId(ID_VULNERABILITY_SCAN);
        	// A position of 0 or below is skipped. A row at position 0 needs no scroll, and a
        	// negative index is never used as a scroll target.
        	if (recyclerView != null && scanItemPosition > 0) {
        		LogHelper.log("SCANNER", 3, "FrgScanSettings : Scroll to position: " +  scanItemPosition);
        		recyclerView.scrollToPosition(scanItemPosition);
        	}
    	}
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggles are re-read from saved state on every resume, so changes made while the
        // fragment was paused show up. This covers returning from a permission wizard or system
        // settings.
        refreshBackgroundScanSetting();
        refreshPhishingProtectionSetting();
    }

    private void buildSettingsItems() {
    	// Display order follows these calls: scan now, full scan, threat list, schedule, then the
    	// toggles. The phishing row comes last and is added conditionally.
    	addItem(new TextItem(ID_SCAN_NOW, ResourceUtils.getString(ScanConstants.lbl_av_title_scan_now)).setChecked(true).setSelectable(true));
    	addItem(new TextItem(ID_FULL_SCAN, ResourceUtils.getString(ScanConstants.lbl_av_title_full_scan)).setChecked(true).setSelectable(true));
    	TextItem textItem = new TextItem(ID_LIST_OF_THREATS, ResourceUtils.getString(ScanConstants.lbl_av_title_list_of_threats));
        // The threat list row is marked not selectable, but a tap on it is still handled by its
        // case in onSettingItemClick.
        textItem.setSelectable(false);
        addItem(textItem);
        addItem(new StringSettingItem(ID_SCHEDULE_SCAN, ResourceUtils.getString(ScanConstants.lbl_av_title_schedule_scan), getStringRes(ScanConstants.lbl_av_sub_title_schedule_scan)));
        // Each toggle starts from its saved value. The background scan row is corrected in
        // onResume, where it also requires AntiVirusController.canRunScan().
        addItem(new ToggleSettingItem(ID_BACKGROUND_SCAN, ResourceUtils.getString(ScanConstants.lbl_av_title_background_scan),
                ResourceUtils.getString(ScanConstants.lbl_av_sub_title_background_scan_off), AntivirusSettingsController.isBackgroundScanEnabled()));
        addItem(new ToggleSettingItem(ID_APP_SCAN, ResourceUtils.getString(ScanConstants.lbl_av_title_app_scan),
                ResourceUtils.getString(ScanConstants.lbl_av_sub_title_app_scan), ScanSettings.isAppScan()));
        addItem(new ToggleSettingItem(ID_CLOUD, ResourceUtils.getString(ScanConstants.lbl_av_title_scan_from_cloud),
                ResourceUtils.getString(ScanConstants.lbl_av_sub_title_scan_from_cloud), ScanSettings.isKeyEnableScanFromCloud()));
        addItem(new ToggleSettingItem(ID_VULNERABILITY_SCAN, ResourceUtils.getString(ScanConstants.lbl_av_title_vulnerability_scan),
                ResourceUtils.getString(ScanConstants.lbl_av_sub_title_vulnerability_scan), ScanSettings.isKeyEnableVulnerabilityScan()));
        
        // The phishing row is added only under this condition. refreshPhishingProtectionSetting
        // checks the same condition before looking the row up, so it never looks for a row that
        // was not added.
        if (WebSecurityUtil.isWebSecurityUnavailable()) {
            addItem(new ToggleSettingItem(ID_BLOCK_PHISHING_SITES, ResourceUtils.getString(ScanConstants.lbl_pc_browsing_phishing_protection_title),
                    ResourceUtils.getString(ScanConstants.lbl_pc_browsing_phishing_protection_description), WebSecurityUtil.isBlockWebsitesEnabled()));
        }

    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingViewHolder holder) {
        Intent intent;
        String action;
        // Toggle cases cast the holder to SettingCheckBoxViewHolder. They assume every toggle row
        // is bound with that holder type, otherwise the cast throws.
        switch (item.getViewType()) {
            case ID_SCAN_NOW: {
            	LogHelper.log("SCANNER", 1, "FrgScanSetting : onListItemClicked(): isEngineDownloaded: " + true);
            		LogHelper.log("SCANNER", 1, "FrgScanSettings : onListItemClicked : engine already downloaded");
            		LogHelper.log("SCANNER", 1, "FrgScanSetting : ScanManager status=" + AntivirusSdk.getScanStatus());
            		// With SDK status 40 only a toast is shown and nothing is launched. Any status
            		// other than 10 shows an in-progress toast, but the scan screen is still
            		// opened.
            		if (AntivirusSdk.getScanStatus() ==  40)	{
            			UiUtils.makeToast(ResourceUtils.getString(ScanConstants.msg_av_cancelling_prev_scan), Toast.LENGTH_SHORT);
            			break;
            		}
            		else if (AntivirusSdk.getScanStatus() != 10) {
  						UiUtils.makeToast(ResourceUtils.getString(ScanConstants.phone_scan_msg_scan_is_in_progress),Toast.LENGTH_SHORT);
            		}
            		
            		intent = new Intent(getBaseActivity(), ScrAVScanNow.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", AvScanNowFragment.class.getName());
                    
                    // CLEAR_TOP brings back an existing ScrAVScanNow by clearing the activities
                    // above it, instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);
                    
                    Bundle bundle= new Bundle();
                    bundle.putString("EXTRA_PARENT", "SCAN_SUMMERY_PARENT");
                    // The scan now path sends scan type 1, while startScan sends 2. That value is
                    // the only difference in the extras the two paths pass to AvScanNowFragment.
                    bundle.putInt("EXTRA_SCAN_TYPE", 1);
                    intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                    launchActivity(intent);
                    action = getStringRes(ScanConstants.analytics_av_scanning);
                    EventTracker.trackEvent("type_scan", action);
            	break;
            }
            case ID_FULL_SCAN:
                // On Lollipop and later, any denied storage permission opens the permission wizard
                // instead. The scan then starts from onActivityResult only if every permission
                // was granted. A null list counts as nothing denied.
                if (DeviceInfo.isLollipopOrLater()) {
                    // The denied list is computed against PermissionConstants.storagePermissions.
                    // The wizard receives exactly the denied subset, not the full set.
                    ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getHostContext(), PermissionConstants.storagePermissions);
                    if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                        Intent i = PermissionUtil.createPermissionWizardIntent(getHostContext());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
                        i.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                        // The break inside the if skips startScan. The scan then depends entirely
                        // on onActivityResult getting FULL_SCAN_REQUEST_CODE with all flags true.
                        startActivityForResult(i, FULL_SCAN_REQUEST_CODE);
                        break;
                    }
                }
                // Before Lollipop the permission check is skipped entirely and the scan starts at
                // once.
                startScan();
                break;
            case ID_LIST_OF_THREATS:
                intent = new Intent(getBaseActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", AvThreatDetailsFragment.class.getName());
                launchActivity(intent);
                break;
            case ID_SCHEDULE_SCAN:
                intent = new Intent(getBaseActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", AvScheduleDetailsFragment.class.getName());
                launchActivity(intent);
                break;
            case ID_BACKGROUND_SCAN:
            	// This is the same storage check as for the full scan. While permissions are
            	// missing the toggle is not flipped, and it is switched on from onActivityResult
            	// after a grant.
            	if (DeviceInfo.isLollipopOrLater()) {
            	// Uses the same storage permission check as the full scan, but with
            	// settingsRequestCode, so onActivityResult can tell the two apart.
            	ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getHostContext(), PermissionConstants.storagePermissions);
		        	if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
		        		Intent i = PermissionUtil.createPermissionWizardIntent(getHostContext());
		        		Bundle bundle = new Bundle();
		        		bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
		        		i.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
		        		startActivityForResult(i, settingsRequestCode);
		        		break;
                	}
            	}
                // The new value is the inverse of the item's model field, not of the checkbox.
                // Writing both the model and the checkbox keeps a rebound row showing the same
                // state.
                final boolean toggledValueBgScan = !((ToggleSettingItem) item).checked2;
                
                ((ToggleSettingItem) item).checked2 = toggledValueBgScan;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(toggledValueBgScan);
                LogHelper.log("SCANNER", 3, "ID_BACKGROUND_SCAN " + toggledValueBgScan);
                // The value is saved before the analytics event is sent. Only this controller call
                // persists it; the row model alone does not survive a rebuild.
                AntivirusSettingsController.setEnabledBackgroundScan(toggledValueBgScan);

                action = toggledValueBgScan ? ResourceUtils.getString(ScanConstants.analysis_av_background_scan_enabled) : ResourceUtils.getString(ScanConstants.analysis_av_background_scan_disabled);
                AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", action, null);

                break;

            case ID_APP_SCAN:
                final boolean toggledValueAppScan = !((ToggleSettingItem) item).checked2;
                ((ToggleSettingItem) item).checked2 = toggledValueAppScan;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(toggledValueAppScan);
                LogHelper.log("SCANNER", 3, "ID_APP_SCAN " + toggledValueAppScan);
                // App scan is saved in two places, the local ScanSettings and the SDK. Turning it
                // on also starts an SDK scan at once, while turning it off starts nothing.
                ScanSettings.setAppScan(toggledValueAppScan);
                AntivirusSdk.setAppScanEnabled(toggledValueAppScan);

                action = toggledValueAppScan ? ResourceUtils.getString(ScanConstants.analysis_av_app_scan_enabled) : ResourceUtils.getString(ScanConstants.analysis_av_app_scan_disabled);
                AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", action, null);
                
                if (toggledValueAppScan) {
                	AntivirusSdk.startScan(1, 0, true);
                }
                break;

            case ID_CLOUD:
                final boolean toggledValueCloudScan = !((ToggleSettingItem) item).checked2;
                ((ToggleSettingItem) item).checked2 = toggledValueCloudScan;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(toggledValueCloudScan);
                // Cloud scan is saved locally first, then the analytics event matching the new
                // value is sent, and finally the SDK is told.
                ScanSettings.setKeyEnableScanFromCloud(toggledValueCloudScan);
                if (toggledValueCloudScan) {
					AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", ResourceUtils.getString(ScanConstants.analytics_av_cloud_scan_enabled), null);

				} else {
					AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", ResourceUtils.getString(ScanConstants.analytics_av_cloud_scan_disabled), null);
				}
                AntivirusSdk.setCloudScanEnabled(toggledValueCloudScan);
                break;
            case ID_BLOCK_PHISHING_SITES:
                // Only from Marshmallow on is the ACCESSIBILITY_SERVICE entry checked. On older
                // versions the toggle flips with no check.
                if (DeviceInfo.isMarshmallowOrLater()) {
        		ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getHostContext(), "ACCESSIBILITY_SERVICE");
			        if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
			            Intent i = PermissionUtil.createPermissionWizardIntent(getHostContext());
			            Bundle bundle = new Bundle();
			            bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
			            i.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
			            // While the permission is missing the row keeps its old value.
			            // onActivityResult with PHISHING_PROTECTION_SETTINGS_REQUEST enables the
			            // setting after every flag comes back true.
			            startActivityForResult(i, PHISHING_PROTECTION_SETTINGS_REQUEST);
			            break;
			        }
                }
                final boolean toggledValuePhisingSites = !((ToggleSettingItem) item).checked2;
                ((ToggleSettingItem) item).checked2 = toggledValuePhisingSites;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(toggledValuePhisingSites);
                WebSecurityUtil.setBlockWebsitesEnabled(toggledValuePhisingSites);

                final String currState = toggledValuePhisingSites ? ResourceUtils.getString(ScanConstants.analytics_av_bp_enabled) : ResourceUtils.getString(ScanConstants.analytics_av_bp_disabled);
                AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", currState, null);

                break;
                
            case ID_VULNERABILITY_SCAN:
                final boolean toggledValueVulnScan = !((ToggleSettingItem) item).checked2;
                ((ToggleSettingItem) item).checked2 = toggledValueVulnScan;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(toggledValueVulnScan);
                // Vulnerability scan has no permission check. It is saved locally, reported to
                // analytics, then pushed to the SDK, in the same order as the cloud toggle.
                ScanSettings.setKeyEnableVulnerabilityScan(toggledValueVulnScan);
                if (toggledValueVulnScan) {
					AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", ResourceUtils.getString(ScanConstants.analytics_av_vulnerability_scan_enabled), null);

				} else {
					AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", ResourceUtils.getString(ScanConstants.analytics_av_vulnerability_scan_disabled), null);
				}
                AntivirusSdk.setVulnerabilityScanEnabled(toggledValueVulnScan);
                break;
        }
    }


    private void setupActionBar(BaseActionBarActivity activity) {
        activity.setTitle(ResourceUtils.getString(ScanConstants.lbl_anti_virus_card_heading_ui));
        // The title is set at once. A ScheduleLookupTask is then started with this fragment and
        // run against the same activity.
        new ScheduleLookupTask(this).execute(activity);
    }
    
    private void showDownloadConfirmDialog() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle((CharSequence) ResourceUtils.getString(ScanConstants.lbl_av_confirmation));
        dialog.setDescription(ResourceUtils.getString(ScanConstants.lbl_av_download_engine));
        // The cancel button has no listener, so declining does not start a download. Only the
        // positive button runs DownloadEngineCallback.
        dialog.setNegativeButton(ScanConstants.btn_cancel, null);
        dialog.setPositiveButton(ScanConstants.btn_av_ok, new DownloadEngineCallback(this));
        showDialog(dialog, null);
    }
    
    final void showDownloadProgress() {
    	// The dialog activity is started from the application context, not this fragment's
    	// activity. Android needs FLAG_ACTIVITY_NEW_TASK when starting an activity from a
    	// non-activity context.
    	Intent dialogIntent = new Intent(ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
		dialogIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME",
				EngineDownloadFragment.class.getName());
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationManager.getInstance().getContext().startActivity(dialogIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, or with no permission status array, is ignored, whatever the
        // request code or result code.
        if (data != null) {
        	boolean[] arr = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
        
	        	if (null != arr) {
	        		// A single false flag clears the stored permission state and returns before
	        		// any setting changes. For example, [true, false] does nothing further. An
	        		// empty array passes this loop and counts as all granted.
	        		for (boolean b : arr) {
	        			if(!b) {
	        			PermissionUtil.clearPermissionState();
	        			return;
	        			}
	        		}
				// All flags are true at this point. Background scan and phishing protection are
				// saved as enabled and their rows refreshed. The full scan request starts the
				// scan, and any other request code does nothing.
				if (settingsRequestCode == requestCode) {
					refreshBackgroundScanSetting();
					AntivirusSettingsController.setEnabledBackgroundScan(true);
			        } else if (PHISHING_PROTECTION_SETTINGS_REQUEST == requestCode) {
					refreshPhishingProtectionSetting();
					WebSecurityUtil.setBlockWebsitesEnabled(true);
			        } else if (FULL_SCAN_REQUEST_CODE == requestCode) {
			        		startScan();
			        }
	        	}
        }
    }

    private void refreshBackgroundScanSetting() {
        // The row shows on only when the setting is saved as enabled and canRunScan() also returns
        // true. For example, saved true with canRunScan false shows off, without changing what is
        // saved.
        ToggleSettingItem item = (ToggleSettingItem) adapter.findItemById(ID_BACKGROUND_SCAN);
        item.checked2 = AntivirusSettingsController.isBackgroundScanEnabled() && AntiVirusController.canRunScan();
        // notifyItemChanged redraws just this row from the updated item field.
        adapter.notifyItemChanged(adapter.indexOfId(ID_BACKGROUND_SCAN));
    }
    
    private void refreshPhishingProtectionSetting() {
    // The outer check matches the one used when adding the row, so findItemById is asked only for
    // a row that exists.
    if (WebSecurityUtil.isWebSecurityUnavailable()) {
    	boolean isAccessibilitySettingsEnabled  = WebSecurityUtil.isBlockWebsitesEnabled();
    	if(DeviceInfo.isMarshmallowOrLater()) {
    		// From Marshmallow on, the row shows on only if blocking is saved as enabled and the
    		// ACCESSIBILITY_SERVICE permission is held. Earlier versions use the saved value
    		// alone.
    		isAccessibilitySettingsEnabled = WebSecurityUtil.isBlockWebsitesEnabled() && PermissionUtil.hasAllPermissions(new String[]{"ACCESSIBILITY_SERVICE"});
    	}
    	ToggleSettingItem item = (ToggleSettingItem) adapter.findItemById(ID_BLOCK_PHISHING_SITES);
        item.checked2 = isAccessibilitySettingsEnabled;
        adapter.notifyItemChanged(adapter.indexOfId(ID_BLOCK_PHISHING_SITES));
    	}
    }
    
    private void startScan(){
        // Uses the same status rules as the scan now row: 40 stops with a toast, and any status
        // other than 10 shows a toast but still opens the screen. It is called directly from the
        // full scan row and from onActivityResult.
        if (AntivirusSdk.getScanStatus() ==  40)	{
    			UiUtils.makeToast(ResourceUtils.getString(ScanConstants.msg_av_cancelling_prev_scan), Toast.LENGTH_SHORT);
    		}
    		else {
    			if (AntivirusSdk.getScanStatus() != 10)
                  UiUtils.makeToast(ResourceUtils.getString(ScanConstants.phone_scan_msg_scan_is_in_progress),Toast.LENGTH_SHORT);
                  
                Intent intent;
                String action;
                intent = new Intent(getBaseActivity(), ScrAVScanNow.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", AvScanNowFragment.class.getName());

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);

                Bundle bundle= new Bundle();
                bundle.putString("EXTRA_PARENT", "SCAN_SUMMERY_PARENT");
                // Scan type 2 is the only extra that differs from the scan now launch. The parent
                // string, CLEAR_TOP flag and dashboard extra are the same.
                bundle.putInt("EXTRA_SCAN_TYPE", 2);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                
                launchActivity(intent);
                action = getStringRes(ScanConstants.analytics_av_scanning);
                // The analytics event is the same as for scan now, so the event alone does not
                // tell the two scan types apart.
                EventTracker.trackEvent("type_scan", action);
    		}
    }
}
