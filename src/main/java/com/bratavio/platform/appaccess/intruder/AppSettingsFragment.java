/*
 * Settings screen for App Access with toggles for the add-to-lock-list dialog, the scrambled
 * keyboard and intruder capture, plus an entry that opens the intruder photo gallery. onCreate2
 * adds items with numeric ids, and onSettingItemClick routes clicks by each item's view type. Each
 * toggle handler reads the checkbox's current state, then writes the inverse to the item, the
 * checkbox and the matching AppAccessPrefs value. It then sends an analytics event naming the new
 * state. Camera-dependent actions rely on the front-camera result cached in onCreate2.
 */
package com.bratavio.platform.appaccess.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessPrefs;
import com.bratavio.platform.appaccess.AppAccessStrings2;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.settings.CompoundButtonHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class AppSettingsFragment extends SettingsFragment
{

    /**
     * Set once in onCreate2. Cases 1 and 3 use it to choose between acting and showing the
     * front-camera-not-available toast.
     */
    private boolean frontCameraAvailable = false;

    public AppSettingsFragment()
    {
    }

    @Override
    public void onCreate2(Bundle bundle)
    {
        super.onCreate2(bundle);
        frontCameraAvailable = DeviceInfo.hasFrontCamera(getContext());
        boolean showAddDialog = AppAccessPrefs.getShowAddToLockListDialog(getContext());
        // Initial toggle states come from the stored preferences, so the list shows the saved
        // values when first built.
        addItem(new ToggleItem(2, ResourceUtils.getString(AppAccessStrings2.aa_lbl_show_add_to_app_access_dialog), showAddDialog));
        boolean scrambleKeyboard = AppAccessPrefs.getShowScrambleKeyboard(getContext());
        addItem(new ToggleItem(4, ResourceUtils.getString(AppAccessStrings2.aa_lbl_scramble_keyboard), scrambleKeyboard));
        addItem(new TextItem(3, ResourceUtils.getString(AppAccessStrings2.aa_lbl_view_intruder), frontCameraAvailable));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        getActivity().setTitle(ResourceUtils.getString(AppAccessStrings2.aa_title_capital));
    }

    @Override
    public String getAnalyticsName()
    {
        return (new StringBuilder()).append("App Access").append(getStringRes(AppAccessStrings2.aa_analytics_settings)).toString();
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter settingslistadapter, int i, View view, SettingsItem settingsitem, SettingViewHolder settingviewholder)
    {
        switch(settingsitem.getViewType())
        {
        case 1:
            {
                if(frontCameraAvailable)
                {
                    // Example: the box is unchecked, so checked is false. Capture gets enabled,
                    // the item flag and the box become true, and the enabled event is sent.
                    boolean checked = ((CompoundButtonHolder)settingviewholder).checkBox.isChecked();
                    ((ToggleItem)settingsitem).flagged = !checked;
                    AppAccessPrefs.setCaptureIntruderEnable(getContext(), !checked);
                    ((CompoundButtonHolder)settingviewholder).checkBox.setChecked(!checked);
                    if(!checked)
                        GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed", getStringRes(AppAccessStrings2.aa_analytics_setting_capture_intruder_image_enabled), null);
                    else
                        GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed", getStringRes(AppAccessStrings2.aa_analytics_setting_capture_intruder_image_disabled), null);
                    break;
                }
                UiUtils.makeToast(AppAccessStrings2.msg_front_camera_not_available, 0);
                break;
            }
        case 2:
            {
                boolean checked = ((CompoundButtonHolder)settingviewholder).checkBox.isChecked();
                // Enabling is refused while the status check reports a message
                if(!checked && ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().isServiceRunning())
                {
                    // The refusal applies whenever build info exists and the service is running,
                    // whether or not a message comes back. The toast appears only for a non-empty
                    // message, and the item, preference and box stay as they were. Turning the
                    // option off is never blocked, because checked is then true.
                    new LicenseHelper();
                    String s = LicenseHelper.getStatusMessage();
                    if(!TextUtils.isEmpty(s))
                        UiUtils.makeToast(s, 0);
                    break;
                }
                ((ToggleItem)settingsitem).flagged = !checked;
                AppAccessPrefs.setShowAddToLockListDialog(getContext(), !checked);
                ((CompoundButtonHolder)settingviewholder).checkBox.setChecked(!checked);
                // Here checked is the old state, so true means the option has just been turned
                // off.
                if(checked)
                    GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed", getStringRes(AppAccessStrings2.aa_analytics_setting_show_add_to_app_access_dialog_disabled), null);
                else
                    GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed", getStringRes(AppAccessStrings2.aa_analytics_setting_show_add_to_app_access_dialog_enabled), null);
                break;
            }
        case 3:
            {
                if(frontCameraAvailable)
                {
                    // With no gallery intent available, the click does nothing and shows no toast.
                    Intent intent = GalleryIntruderUtil.getIntruderGalleryIntent();
                    if(intent != null)
                    {
                        intent.putExtra("keyScreenTitle", getStringRes(AppAccessStrings2.aa_title));
                        intent.putExtra("keyFolder", ".App Access");
                        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                        getActivity().startActivityForResult(intent, 1);
                        // Once the gallery opens, the stored intruder count is cleared and the
                        // notification, dashboard card and menu are reset.
                        resetIntruderState();
                        GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", getStringRes(AppAccessStrings2.aa_analytics_setting_view_intruder_image), null);
                    }
                    break;
                }
                UiUtils.makeToast(AppAccessStrings2.msg_front_camera_not_available, 0);
                break;
            }
        case 4:
            {
                boolean checked = ((CompoundButtonHolder)settingviewholder).checkBox.isChecked();
                ((ToggleItem)settingsitem).flagged = !checked;
                ((CompoundButtonHolder)settingviewholder).checkBox.setChecked(!checked);
                AppAccessPrefs.setShowScrambleKeyboard(getContext(), !checked);
                if(checked)
                    GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed", getStringRes(AppAccessStrings2.aa_analytics_setting_scramble_keyboard_disabled), null);
                else
                    GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Setting Changed", getStringRes(AppAccessStrings2.aa_analytics_setting_scramble_keyboard_enabled), null);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Uses the AppAccessController singleton for all four steps. The dashboard menu refresh comes
     * last, after the count, notification and card have been cleared.
     */
    private void resetIntruderState()
    {
        AppAccessController.getInstance().clearIntruderCount(getContext());
        AppAccessController.getInstance().cancelIntruderNotification();
        AppAccessController.getInstance().hideIntruderCard();
        AppAccessController.getInstance().refreshDashboardMenu(false);
    }
}
