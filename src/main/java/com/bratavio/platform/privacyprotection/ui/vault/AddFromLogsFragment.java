/*
 * Lists loaded log entries so the user can pick contacts and move them into the vault. onCreate2
 * builds the adapter, a photo cache and a fresh static selection list, then starts a
 * CallLogLoaderTask. The view wires the RecyclerView and an Add button that stays disabled until
 * the selection has items. On Marshmallow or later, pressing Add first routes missing contact and
 * call permissions through a permission wizard; only when every returned status is granted does it
 * start AddContactsToVaultTask. The loader is cancelled in onPause and restarted in onResume, and
 * PhotoLoadTask stores loaded photos back through cachePhoto.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.PermissionGroups;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

public class AddFromLogsFragment extends BaseFragment implements View.OnClickListener {

    private Button addButton;
    private View emptyView;
    private CallLogLoaderTask loadTask;
    /**
     * Holds row photos by id so rows can reuse them instead of reloading; PhotoLoadTask fills it
     * with the phone number as the key.
     */
    private DrawableSizeCache photoCache;
    ContactAdapter adapter;
    /**
     * Set by showProgressDialog and read by AddContactsToVaultTask to change its text; nulled
     * again on dismiss.
     */
    WaitDialog progressDialog;

    /* package */static ArrayList<SmsLogItem> contacts;


    @Override
    public String getAnalyticsName() {
        return "Vault" + getStringRes(StringRes.add_from_logs);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        adapter = new ContactAdapter(this);
        // The static selection list is replaced on each creation, so a new fragment starts with an
        // empty selection; AddContactsToVaultTask reads this same list.
        contacts = new ArrayList<SmsLogItem>();
        photoCache = new DrawableSizeCache();
        loadContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle mSavedInstanceState) {
        super.onCreateView(inflater, container, mSavedInstanceState);
        View main = null;
        ((BaseActionBarActivity) getActivity()).setTitle(getStringRes(StringRes.lbl_pp_add_from_logs));
        main = inflater.inflate(LayoutIds.frg_pp_add_from_logs, container, false);
        RecyclerView rvLogs = (RecyclerView) main.findViewById(ViewIds.rvLogs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvLogs.setLayoutManager(layoutManager);
        rvLogs.setHasFixedSize(true);
        rvLogs.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        rvLogs.setAdapter(adapter);

        addButton = (Button) main.findViewById(ViewIds.btnAdd);
        addButton.setOnClickListener(this);
        // Starts disabled; updateAddButton then enables it only if the selection already has
        // items.
        addButton.setEnabled(false);
        emptyView = main.findViewById(ViewIds.viewBlank);
        updateAddButton();
        updateEmptyView();
        return main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the permission wizard started from onClick. Any false status clears the
        // saved permission state and aborts, e.g. [true, false]. [true, true] or an empty array
        // goes on to add the contacts. Null data or a missing array does nothing.
        switch (requestCode) {
            case 100:
                if (data != null) {
                    boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
                    if (permissionStatus != null) {
                        for (boolean status : permissionStatus) {
                            if (!status) {
                                PermissionUtil.clearPermissionState();
                                return;
                            }
                        }
                        addSelectedContacts();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views go away with the hierarchy; updateEmptyView checks emptyView for null, so it
        // can still run while no view exists.
        addButton = null;
        emptyView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a loader that is still running is cancelled, which marks it cancelled so onResume
        // reloads; a finished loader is left as it is.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A loader cancelled in onPause is started again.
        if (loadTask != null && loadTask.isCancelled())
            loadContacts();
    }

    private void loadContacts() {
        // Requests cancellation of any earlier loader before replacing it.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new CallLogLoaderTask(this);
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor; the thread
        // pool lets this loader run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadTask.execute();
    }

    void updateEmptyView() {
        // Does nothing until the adapter has entries and the view exists; an empty entry list
        // shows the blank view.
        if (adapter.entries != null && emptyView != null) {
            if (adapter.entries.size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    final void updateAddButton() {
        // The listener is removed together with the disable, so clicks reach onClick only while at
        // least one contact is selected.
        if (contacts == null || contacts.size() <= 0) {
            addButton.setEnabled(false);
            addButton.setOnClickListener(null);
        } else {
            addButton.setEnabled(true);
            addButton.setOnClickListener(this);
        }
    }

    Drawable getCachedPhoto(String id) {
        return (Drawable) photoCache.get(id);
    }

    void cachePhoto(String id, Drawable photo) {
        photoCache.put(id, photo);
    }

    final void showProgressDialog() {
        try {
            // A new dialog is built on every call; any failure while building or showing it is
            // logged rather than thrown.
            progressDialog = new WaitDialog(getActivity());
            progressDialog.setMessageText(getStringRes(StringRes.lbl_pp_please_wait));
            // Back and outside touches cannot close it, so it stays until dismissProgressDialog
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromLogs -> showProgressDialog(): ", e);
        }
    }

    final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes a second dismiss a no-op.
                progressDialog = null;
            }
        } catch (Exception e) {
            LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "Exception while dismiss progress dialog", e);
        }
    }

    private void addSelectedContacts() {
        AddContactsToVaultTask addTask = new AddContactsToVaultTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            addTask.execute();
        // The analytics event is sent as soon as the task starts, not when it finishes.
        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_contact_added_from_logs), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnAdd) {
            if (DeviceInfo.isMarshmallowOrLater()) {
                // Any denied permission in the contacts-and-call group diverts to the wizard,
                // which receives the denied list in its fragment arguments; the wizard's result
                // returns to onActivityResult with code 100.
                ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(this.getHostActivity(),
                        PermissionGroups.contactsAndCallPermissions);
                if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                    Intent permissionWizardIntent = PermissionUtil.createPermissionWizardIntent(this.getHostActivity());
                    Bundle fragmentArguments = new Bundle();
                    fragmentArguments.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
                    permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", fragmentArguments);
                    startActivityForResult(permissionWizardIntent, 100);
                    return;
                }
            }
            addSelectedContacts();
        }
    }

    /**
     * Matches a name or number against the loaded entries by substring. When getLastSevenDigits
     * yields a non-blank value, that value is searched for instead of the full input. Any entry
     * whose name contains it counts as a match. Blank input or no entries gives false.
     */
    boolean containsContact(String name) {
        if (!StringUtils.isBlank(name) && adapter.entries != null) {
            String last7Digits = PhoneNumbers.getLastSevenDigits(name);
            if (!StringUtils.isBlank(last7Digits))
                name = last7Digits;
            for (SmsLogItem presenter : adapter.entries) {
                if (presenter.getName().contains(name))
                    return true;
            }
        }
        return false;
    }
}
