/*
 * Registration step that obtains the runtime permissions in requiredPermissions, with the Next
 * button relabeled as the grant action. A tap advances when all are already held, or else calls
 * takePermissions, which shows the system request or, after an earlier attempt, the app's settings
 * screen. onRequestPermissionsResult records whether everything is now granted. onResume re-arms
 * the button and, once permissions are present, shows a dialog on an emulator, finishes the
 * activity on a MIPS device, or advances.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class PermissionFragment extends BaseRegistrationFragment {

    private Button grantButton;
    private boolean returnedFromSettings = false; // Set when the permission result reports all required permissions granted.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ScrollView containerView = root.findViewById(ViewIds.container);
        setTitle2(StringResources.title_grant_permission);
        View formView = inflater.inflate(LayoutResources.frg_reg_permission, container, false);
        setTitleDescription(StringResources.msg_permission_description);
        // btn_next comes from the base layout, not the inflated form; its listener is set in
        // onResume and its clicks reach onClick.
        grantButton = root.findViewById(ViewIds.btn_next);
        grantButton.setText(StringResources.btn_grant_permission);
        containerView.addView(formView);
        return root;
    }

    @Override
    protected boolean hasRequiredInput() {
        // Always true, as this screen has no inputs.
        return true;
    }

    @Override
    protected boolean isFormValid() {
        // Always false; this step moves on by calling navigateToNext directly in onClick and
        // onResume.
        return false;
    }

    @Override
    public String getAnalyticsName() {
        return "Registration"
                + getString(StringResources.phone_ga_reg_permission_screen);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_next) {
            // Dropping the listener stops repeated taps from stacking requests while the dialog or
            // settings screen is up; onResume and a denied result set it again.
            grantButton.setOnClickListener(null);
            hideKeyboard(v);
            if (PermissionUtil.hasAllPermissions(requiredPermissions)) {
                navigateToNext();
            } else {
                takePermissions();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        grantButton.setOnClickListener(this);
        // The flag covers a grant just reported by onRequestPermissionsResult; the direct check
        // covers permissions granted in the settings screen or before this step.
        if (returnedFromSettings || PermissionUtil.hasAllPermissions(requiredPermissions)) {
            // These checks run only once permissions are held, and each of the first two stops the
            // flow instead of advancing.
            if (DeviceInfo.isRunningOnEmulator(getContext())) {
                BaseDialogFragment dialog = RegistrationDialogs.createPiracyDialog();
                FragmentHelper.showDialogFragment(getActivity(), dialog, "dialog");
            } else if (ScanUtil.isMipsArchitecture()) {
                UiUtils.showToast(StringResources.phone_err_architecture_not_supported, Toast.LENGTH_LONG);
                getActivity().finish();
            } else {
                navigateToNext();
            }
        }
    }


    /**
     * Requests the required permissions. If they were already asked for once and the
     * phone state permission is still missing, opens the app's settings screen instead.
     */
    private void takePermissions() {
        String[] permissions = requiredPermissions;
        // With no permissions listed nothing happens, and the button stays without a listener
        // until the next onResume.
        if (permissions != null && permissions.length > 0) {
            LogHelper.log("REGISTRATION", 1,
                    "takePermissions() : Launch M permission intent");
            // After a first request has been made, a false rationale for READ_PHONE_STATE is
            // treated as the system no longer showing its dialog, so the app details settings open
            // instead.
            if (SecurePrefs.getBoolean2(getContext(), "Mobsec", "PREF_PERMISSION_ATTEMPTED", false) &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) { // Open to Settings
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
            } else {
                // Show runtime permissions dialog
                requestPermissions(permissions, 101);
                // The flag is set only after a request, so the settings route is never taken on
                // the first tap.
                SecurePrefs.putBoolean2(getContext(), "Mobsec", "PREF_PERMISSION_ATTEMPTED", true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogHelper.log("PERMISSION", 1,
                "onRequestPermissionsResult() : requestCode: " + requestCode);
        //Check for permission is granted
        if (PermissionUtil.hasAllPermissions(requiredPermissions)) {
            // requestCode and grantResults are not consulted; the state is re-read through
            // PermissionUtil, and the next onResume acts on this flag.
            returnedFromSettings = true;
        } else { //If permission is not grant
            // Re-arms the button so the user can try again after a denial.
            grantButton.setOnClickListener(this);
            returnedFromSettings = false;
        }
    }

    @Override
    public void goBack() {
        // The back press is reported to analytics before the base class handles navigation.
        AnalyticsTracker.getInstance().sendEvent("Permissions",
                "Functionality", ResourceUtils.getString(
                        StringResources.analytic_permission_screen_back_press), null);
        super.goBack();
    }
}
