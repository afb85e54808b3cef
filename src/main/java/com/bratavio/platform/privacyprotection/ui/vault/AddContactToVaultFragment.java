/*
 * Builds a three-row list for adding a contact to the vault: from logs, from contacts, or by
 * typing a number. Each row's view type (101, 100, 102) also serves as the request code. On a tap,
 * Marshmallow or later devices first check the contacts and call permissions. If any is denied,
 * the permission wizard is launched, and onActivityResult replays the same selection once it
 * returns without a denial. handleSelection then either shows the add-number dialog or opens a
 * password-protected activity hosting the logs or contacts picker. startAddTask and the
 * progress-dialog methods share the progressDialog field for adding a typed number.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.lib.apps.util.DeviceInfo;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.privacyprotection.PermissionGroups;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ui.dialogs.AddNumberFragment;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Settings list offering the ways to add a contact to the vault:
 * from logs, from contacts or by entering a number.
 */
public class AddContactToVaultFragment extends SettingsFragment {


    // progress dialog shown while a number is being added
    WaitDialog progressDialog;

    @Override
    public void onCreate2(final Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Rows are added once, when the fragment is created, after the base setup has run.
        addItems();
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // The cast requires the host to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        final BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(getString(StringRes.lbl_pp_add_contact_to_vault));

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onSettingItemClick(
            final SettingsListAdapter adapter,
            final int position,
            final View view,
            final SettingsItem clickedItem,
            final SettingViewHolder viewHolder) {


        // Runtime permissions exist only from Marshmallow, so older devices go straight to the
        // chosen action.
        if (DeviceInfo.isMarshmallowOrLater()) {
            final ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getHostContext(),
                    PermissionGroups.contactsAndCallPermissions);
            // A null or empty list both mean nothing is missing.
            if (missingPermissions != null && (!missingPermissions.isEmpty())) {

                final Intent in = PermissionUtil.createPermissionWizardIntent(getHostContext());
                final Bundle arguments = new Bundle();
                arguments.putStringArrayList(PermissionUtil.requestedPermissionsKey,
                        missingPermissions);
                // The list of missing permissions travels nested in a bundle under this extra, so
                // the wizard's fragment receives it as arguments.
                in.putExtra("EXTRA_FRAGMENT_ARGS", arguments);
                // The row's view type is the request code so the result can resume the right row.
                // Example: tapping "add from contacts" (100) with call permission denied starts
                // the wizard with code 100. A result without a denial then calls
                // handleSelection(100).
                startActivityForResult(in, clickedItem.getViewType());
            } else {
                handleSelection(clickedItem.getViewType());
            }
        } else {
            handleSelection(clickedItem.getViewType());
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result without data blocks the action. Otherwise a missing status array does
        // not block it; only an explicit false entry does.
        if (data == null && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // With data present, any false entry in the status array blocks the action. An absent or
        // empty array lets it proceed.
        if (data != null) {
            final boolean[] permissionState =
                    data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (permissionState != null) {
                for (final boolean allPermissionsGranted : permissionState) {
                    if (!allPermissionsGranted) {
                        // All permissions not present in permission statuses
                        // as some permissions are denied by user
                        PermissionUtil.clearPermissionState();
                        return;
                    }
                }
            }
        }

        // Only the three row codes resume an action; any other request code is ignored.
        if (102 == requestCode) {
            handleSelection(102);

        } else if (101 == requestCode) {
            handleSelection(101);
        } else if (100 == requestCode) {
            handleSelection(100);
        }
    }

    /**
     * Maps a row's view type to its action; unknown types do nothing.
     */
    private void handleSelection(final int viewType) {
        switch (viewType) {
            case 102:
                showAddNumberDialog();
                break;

            case 101: {
                final Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME",
                        AddFromLogsFragment.class.getName());
                // The hosted picker is opened behind the vault password.
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

                // The intruder bundle is attached only when the helper returns one.
                final Bundle bundle = VaultCardHelper.getIntruderBundle2();
                if (bundle != null) {
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }

                // Started on the activity rather than the fragment, with request code 1, so the
                // result is delivered to the activity and not to this fragment's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
            }
            break;

            case 100: {
                final Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME",
                        AddContactsFragment.class.getName());
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

                final Bundle bundle = VaultCardHelper.getIntruderBundle2();
                if (bundle != null) {
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }

                getActivity().startActivityForResult(intent, 1);
            }
            break;

            default:
                break;
        }
    }


    /**
     * Method name : addItems
     * Description : its add all settings one by one
     * Parameters  : none
     */
    private void addItems() {
        //add all the list one by one
        addItem(
                new TextItem(101, ResourceUtils.getString(StringRes.lbl_pp_add_from_logs)));
        // Display order is logs, contacts, number. Each id must match a case in handleSelection
        // and onActivityResult, or the row does nothing.
        addItem(new TextItem(100, ResourceUtils.getString(StringRes.lbl_pp_add_from_contact)));
        addItem(new TextItem(102, ResourceUtils.getString(StringRes.lbl_pp_add_number)));

    }

    /**
     * Method name : showAddNumberDialog
     * Description : its used to show Add Number Dialog
     * Parameters  : none
     */
    private void showAddNumberDialog() {
        final AddNumberFragment addNumberDialog = new AddNumberFragment();
        addNumberDialog.setTitle(StringRes.lbl_add_number);
        // The positive button gets a callback bound to this fragment, which is how entered text
        // can reach this fragment's methods.
        addNumberDialog.setPositiveButton(StringRes.btn_add,
                new AddContactCallback(AddContactToVaultFragment.this));
        addNumberDialog.setNegativeButton(StringRes.btn_cancel, null);


        showDialog(addNumberDialog, null);
    }

    /**
     * Method name : startAddTask
     * Description : starts the task that adds the given number
     * Parameters  : number
     */
    void startAddTask(String number) {
        // Blank or whitespace-only input starts no task and gives no feedback.
        if (!StringUtils.isBlank(number)) {
            AddContactToVaultTask task =
                    new AddContactToVaultTask(AddContactToVaultFragment.this, number);
            //check for os version and execute task on basis of version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On Honeycomb and later, this runs on the shared thread pool instead of the
                // default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Before Honeycomb, plain execute is the only option.
                task.execute();
            }
        }
    }

    /**
     * Method      : showProgressDialog
     * Description : its show Progress Dialog
     */
    void showProgressDialog() {
        try {
            // Kept in the field so dismissProgressDialog can close this same dialog later.
            progressDialog =
                    new WaitDialog(getActivity());
            progressDialog.setMessageText(getString(
                    StringRes.lbl_pp_please_wait));
            // Back and outside touches cannot close it; only dismissProgressDialog does.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        } catch (Exception e) {
            // Any exception while building or showing the dialog is only logged as a warning, so
            // the add continues without a visible dialog.
            LogHelper.logException("PRIVACY PROTECTION",
                    Log.WARN, "FrgPPAddContactToVault -> showProgressDialog(): ", e);
        }
    }


    /**
     * Method Name: dismissProgressDialog
     * Description: its remove Progress Dialog
     */
    void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes a second dismiss call a no-op.
                progressDialog = null;
            }
        } catch (Exception e) {
            LogHelper.logException("PRIVACY PROTECTION",
                    Log.WARN, "FrgPPAddContactToVault -> removeProgressDialog(): ", e);
        }
    }

}
