/*
 * Presents the share-app choices as a dialog list and runs the chosen one. onCreate reads the four
 * labels and the channel status map, fills a ShareOptionAdapter with enabled channels first and
 * unavailable ones after, then asks the share API to copy the APK; onCreateView binds that adapter
 * to the list. A click matches the row's label against the stored labels. It starts Bluetooth,
 * Wi-Fi Direct, NFC or an app chooser when the row is enabled, or shows a not-supported toast
 * otherwise. Only an enabled pick is tracked by both analytics services and closes the dialog.
 */
package com.bratavio.platform.shareapp.ui.shareoptions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.shareapp.DrawableIds;
import com.bratavio.platform.shareapp.LayoutIds;
import com.bratavio.platform.shareapp.ResourceIds;
import com.bratavio.platform.shareapp.StringIds;
import com.bratavio.platform.shareapp.ui.nfc.ShareAppNfcFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.share.ShareAppApi;
import com.bratavio.sdk.share.ShareParams;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAppDialogFragment extends BaseDialogFragment implements
        AdapterView.OnItemClickListener {
    
    /**
     * Held only while the view exists; cleared in onDestroyView.
     */
    private ListView           listView;
    /**
     * The four labels are kept because onItemClick identifies a row by comparing its label with
     * them.
     */
    private String             bluetoothLabel;
    private String             nfcLabel;
    private String             wifiDirectLabel;
    private String             otherAppsLabel;
    
    /**
     * Built in loadContent during onCreate, before onCreateView binds it to the list, and also
     * read by ShareOptionAdapter.getView.
     */
    ShareOptionAdapter  adapter;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadContent must run here, before onCreateView, so the adapter exists when the list is
		// given it.
		loadContent();
        // Sent on each creation of the dialog, so a recreated dialog reports the screen again.
        GoogleAnalyticsTracker.getInstance().sendScreenView(ResourceUtils.getString(StringIds.analytics_share_app_dialog));	

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		  View view = inflater.inflate(LayoutIds.dlg_frg_share_app, container, false);
	        this.listView = (ListView) view.findViewById(ResourceIds.lvOptions);
	        this.listView.setAdapter(adapter);
	        this.listView.setOnItemClickListener(this);
	        return view;
	}
	
	@Override
	public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the list reference is dropped rather than kept
        // pointing at the old view tree.
        this.listView = null;
    }
    
    private void loadContent() {
        LogHelper.log("SHARE_APP", Log.DEBUG, //$NON-NLS-1$
                "DlgFrgShareApp: loadContent()"); //$NON-NLS-1$
        
        nfcLabel = ResourceUtils.getString(StringIds.lbl_nfc);
        bluetoothLabel = ResourceUtils.getString(StringIds.lbl_bluetooth);
        wifiDirectLabel = ResourceUtils.getString(StringIds.lbl_wifi_direct);
        otherAppsLabel = ResourceUtils.getString(StringIds.lbl_other_apps);
        
        // Read below under the keys Bluetooth, WiFiDirect, NFC and OtherApps, one per row.
        HashMap<String, Boolean> channelStatuses = ShareAppApi.getChannelStatus(getContext());
        
        // Unavailable options are listed after the available ones
        ArrayList<ShareOption> disabledList = new ArrayList<ShareOption>();
        
        // Enabled channels go straight into the adapter in the fixed order Bluetooth, Wi-Fi
        // Direct, NFC, Other Apps; disabled ones wait in disabledList.
        adapter = new ShareOptionAdapter(this, getActivity());
        
        // Bluetooth
        boolean isBluetoothEnabled = channelStatuses.get("Bluetooth")
                .booleanValue();
        // Each channel picks the on or off icon from its status and stores that status as the
        // row's enabled flag.
        if (isBluetoothEnabled) {
            adapter.add(new ShareOption(
                    this,
                    bluetoothLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_bluetooth_share_on),
                    isBluetoothEnabled)
                    );
        } else {
            disabledList
            .add(new ShareOption(
                    this,
                    bluetoothLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_bluetooth_share_off),
                    isBluetoothEnabled)
                    );
        }
        
        // WiFi Direct
        boolean isWiFiDirectEnabled = channelStatuses
                .get("WiFiDirect").booleanValue();
        if (isWiFiDirectEnabled) {
            adapter.add(new ShareOption(
                    this,
                    wifiDirectLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_wifi_share_on),
                    isWiFiDirectEnabled)
                    );
        } else {
            disabledList
            .add(new ShareOption(
                    this,
                    wifiDirectLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_wifi_share_off),
                    isWiFiDirectEnabled)
                    );
        }
        
        // NFC
        boolean isNfcEnabled = channelStatuses.get("NFC")
                .booleanValue();
        if (isNfcEnabled) {
            adapter.add(new ShareOption(
                    this,
                    nfcLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_nfc_share_on),
                    isNfcEnabled));
        } else {
            disabledList.add(new ShareOption(
                    this,
                    nfcLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_nfc_share_off),
                    isNfcEnabled));
        }
        
        // Other Apps
        boolean isOtherEnabled = channelStatuses.get("OtherApps")
                .booleanValue();
        if (isOtherEnabled) {
            adapter.add(new ShareOption(
                    this,
                    otherAppsLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_other_share_on),
                    isOtherEnabled));
        } else {
            disabledList
            .add(new ShareOption(
                    this,
                    otherAppsLabel,
                    ResourceUtils
                            .getDrawable(DrawableIds.ic_other_share_off),
                    isOtherEnabled));
        }
        
        // Example: if only NFC is off, the list reads Bluetooth, Wi-Fi Direct, Other Apps, NFC, so
        // the greyed row sits last.
        if (!disabledList.isEmpty()) {
            for (ShareOption shareOption : disabledList) {
                adapter.add(shareOption);
            }
        }
        
        adapter.notifyDataSetChanged();

        // Runs on each creation of the dialog, before the user picks anything and regardless of
        // which channels are enabled.
        ShareAppApi.copyApkFile(getContext());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        // The row is identified by its label text, compared case-insensitively with the four
        // stored labels; a label matching none of them starts no channel.
        ShareOption item = (ShareOption)parent.getItemAtPosition(position);
        
        String itemLable = item.label;
        boolean isShareMethodEnabled = item.enabled;
        
        // Stays empty unless an enabled channel sets it to the analytics name sent at the end.
        String btnName = ""; //$NON-NLS-1$
        
        // The same structure repeats for each channel: log the pick, then start the channel if
        // enabled or show a toast if not.
        if (itemLable.equalsIgnoreCase(bluetoothLabel)) {
            LogHelper.log("SHARE_APP", Log.DEBUG,
                    "DlgFrgShareApp: Bluetooth selected for sharing"); //$NON-NLS-1$
            
            if (isShareMethodEnabled) {
                btnName = ResourceUtils
                        .getString(StringIds.analytics_share_app_bt_selected);
                
                // A failure to start the share is logged and shown as a long toast; the dialog is
                // still tracked and dismissed afterwards, since the row was enabled.
                try {
                    // Entry point for bluetooth share
                    ShareAppApi.startBluetooth(getContext());
                } catch (Exception e) {
                    LogHelper.log("SHARE_APP", Log.WARN,
                            "DlgFrgShareApp: Exception:" + e);
                    UiUtils.showInfoToast(
                            getString(StringIds.msg_app_sharing_failed),
                            Toast.LENGTH_LONG);
                }
            } else {
                // Disabled rows give a short toast naming the missing channel and leave the dialog
                // open.
                UiUtils.makeToast(StringIds.msg_bt_not_supported,
                        Toast.LENGTH_SHORT);
            }
        } else if (itemLable.equalsIgnoreCase(wifiDirectLabel)) {
            LogHelper.log("SHARE_APP", Log.DEBUG,
                    "DlgFrgShareApp: WiFi Direct selected for sharing"); //$NON-NLS-1$
            
            if (isShareMethodEnabled) {
                btnName = ResourceUtils
                        .getString(StringIds.analytics_share_app_wifi_selected);
                
                try {
                    // Entry point for wifi direct share
                    ShareAppApi.startWifiDirect(getContext());
                } catch (Exception e) {
                    LogHelper.log("SHARE_APP", Log.WARN,
                            "DlgFrgShareApp: Exception:" + e);
                    UiUtils.showInfoToast(
                            getString(StringIds.msg_app_sharing_failed),
                            Toast.LENGTH_LONG);
                }
            } else {
                UiUtils.makeToast(StringIds.msg_wifi_not_supported,
                        Toast.LENGTH_SHORT);
            }
        } else if (itemLable.equalsIgnoreCase(nfcLabel)) {
            LogHelper.log("SHARE_APP", Log.DEBUG,
                    "DlgFrgShareApp: NFC selected for sharing"); //$NON-NLS-1$
            
            if (isShareMethodEnabled) {
                btnName = ResourceUtils
                        .getString(StringIds.analytics_share_app_nfc_selected);
                
                // Entry point for NFC share
                startNfc();
            } else {
                UiUtils.makeToast(StringIds.msg_nfc_not_supported,
                        Toast.LENGTH_SHORT);
            }
        } else if (itemLable.equalsIgnoreCase(otherAppsLabel)) {
            LogHelper.log("SHARE_APP", Log.DEBUG,
                    "DlgFrgShareApp: Other Apps selected for sharing"); //$NON-NLS-1$
            
            if (isShareMethodEnabled) {
                btnName = ResourceUtils
                        .getString(StringIds.analytics_share_app_other_selected);
                
                // Subject, text and chooser title come from string resources and are passed
                // together to the API.
                ShareParams shareParams = new ShareParams();
                shareParams.subject = getContext().getResources()
                        .getString(StringIds.lbl_share_app_subject);
                shareParams.text = getContext().getResources()
                        .getString(StringIds.lbl_share_app_text);
                shareParams.title = getContext().getResources()
                        .getString(StringIds.lbl_select_app);
                
                try {
                    // Entry point for sharing via other apps
                    ShareAppApi.launchOtherApps(getContext(),
                            shareParams);
                } catch (Exception e) {
                    LogHelper.log("SHARE_APP", Log.WARN,
                            "DlgFrgShareApp: Exception:" + e);
                    UiUtils.showInfoToast(
                            getString(StringIds.msg_app_sharing_failed),
                            Toast.LENGTH_LONG);
                }
            } else {
                UiUtils.makeToast(StringIds.msg_other_not_supported,
                        Toast.LENGTH_SHORT);
            }
        }
        
        // Tracking and dismissal run only for an enabled row, after the channel was started or its
        // failure reported; a disabled pick does nothing beyond its toast.
        if (isShareMethodEnabled) {
            AppsFlyerTracker.trackShare(btnName);
            GoogleAnalyticsTracker.getInstance().sendEvent(
                    "Share App", "Functionality", btnName, null); //$NON-NLS-1$ //$NON-NLS-2$
            dismissSafely();
        }
    }
    
    private void startNfc() {
        LogHelper.log("SHARE_APP", Log.DEBUG,
                "DlgFrgShareApp: startNfc()");
        
        // Opens the generic action bar activity and passes ShareAppNfcFragment's class name under
        // EXTRA_FRAGMENT_NAME.
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ShareAppNfcFragment.class.getName());
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of that activity in the task and
        // clears the screens above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
