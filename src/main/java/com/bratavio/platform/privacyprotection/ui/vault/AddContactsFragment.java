/*
 * Lists device contacts that the user can add to the vault. Creating the fragment starts
 * LoadContactsTask, sets up the adapter and a drawable cache, and resets a static contact list.
 * The view holds a RecyclerView, a search field driven by SearchTextWatcher, and an Add button
 * that is enabled only while that static list is non-empty. On Marshmallow and later, Add first
 * routes any denied contacts or call permissions through a wizard activity and resumes in
 * onActivityResult. Adding itself runs AddFromContactsTask in the background and logs an analytics
 * event.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.phone.ContactsListItem;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.PermissionGroups;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

public class AddContactsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and reset on each onCreate2; toggleAddButtonState
     * and indexOfContact read this list, while the adapter keeps its own separate contacts list.
     */
    static ArrayList<ContactsListItem> contacts;
    ContactPickerAdapter adapter;
    private Button addButton;
    private View blankView;
    private DrawableLruCache drawableCache;
    /**
     * Kept so loadContacts can cancel an earlier load and onDestroy can stop one still running.
     */
    LoadContactsTask loadTask;
    WaitDialog progressDialog;
    EditText searchEdit;
    private ImageView searchIcon;

    @Override
    public String getAnalyticsName() {
        // The analytics name is "Vault" joined to the localized string with no separator.
        return "Vault" + getStringResource(StringRes.add_from_contacts);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        this.adapter = new ContactPickerAdapter(this);
        contacts = new ArrayList<>();
        this.drawableCache = new DrawableLruCache();
        // Loading starts before onCreateView, so results can arrive while views are still null;
        // updateEmptyView checks for that case.
        loadContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActionBarActivity) getHostActivity()).setTitle(getStringResource(StringRes.lbl_pp_add_from_contact));
        View rootLayout = inflater.inflate(LayoutIds.frg_pp_add_from_contacts, container, false);
        this.addButton = (Button) rootLayout.findViewById(ViewIds.btnAdd);
        this.blankView = rootLayout.findViewById(ViewIds.viewBlank);
        RecyclerView recyclerView = (RecyclerView) rootLayout.findViewById(ViewIds.rvContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The RecyclerView's own size does not depend on its contents, so item changes skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getHostActivity(), false));
        recyclerView.setAdapter(this.adapter);
        this.searchIcon = (ImageView) rootLayout.findViewById(ViewIds.ivSearchContacts);
        this.searchIcon.setOnClickListener(this);
        this.searchEdit = (EditText) rootLayout.findViewById(ViewIds.etSearchContact);
        this.searchEdit.setHint(StringRes.search_contact_hint);
        this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        // Must come after addButton is found, since toggleAddButtonState uses it without a null
        // check.
        toggleAddButtonState();
        // Sets the blank view's state once the views exist, since any load result that came
        // earlier could not touch them.
        updateEmptyView();
        return rootLayout;
    }

    @Override
    public void onClick(View view) {
        // The search icon only focuses the field and asks the input method to show the keyboard.
        if (view.getId() == ViewIds.ivSearchContacts) {
            this.searchEdit.requestFocus();
            ((InputMethodManager) getHostActivity().getSystemService("input_method")).showSoftInput(this.searchEdit, 1);
            return;
        }
        if (view.getId() == ViewIds.btnAdd) {
            // Nothing happens when the static list is empty; toggleAddButtonState also disables
            // the button in that case.
            if (contacts != null && contacts.size() > 0) {
                // Runtime permissions exist only from Marshmallow on, so older devices go straight
                // to adding.
                if (DeviceInfo.isMarshmallowOrLater()) {
                    ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), PermissionGroups.contactsAndCallPermissions);
                    // A null or empty denied list falls through to adding without the wizard.
                    if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                        Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
                        Bundle args = new Bundle();
                        args.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
                        // The denied permissions travel in a nested Bundle, and request code 100
                        // routes the wizard's answer back to onActivityResult.
                        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                        startActivityForResult(intent, 100);
                        return;
                    }
                }
                addSelectedContactsToVault();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wizard's request code with non-null data is handled; a result without data does
        // nothing.
        if (100 == requestCode && data != null) {
            boolean[] grantResults = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (grantResults != null) {
                // Adding proceeds only when every requested permission was granted
                boolean isAllGranted = true;
                int count = grantResults.length;
                // For example, {true, false} breaks at i = 1 and clears the permission state,
                // while an empty array leaves isAllGranted true and adds the contacts.
                for (int i = 0; i < count; i++) {
                    if (!grantResults[i]) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    addSelectedContactsToVault();
                } else {
                    PermissionUtil.clearPermissionState();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references means updateEmptyView does nothing until onCreateView runs
        // again.
        this.blankView = null;
        this.addButton = null;
        this.searchIcon = null;
        this.searchEdit = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task in RUNNING state is cancelled; cancel(true) also interrupts its worker
        // thread.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            LogHelper.log("PRIVACY PROTECTION", 3, "onDestroy() : Cancelling the task");
            this.loadTask.cancel(true);
        }
    }

    private void loadContacts() {
        // Cancelling the previous task keeps a single load feeding the list at a time.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new LoadContactsTask(this);
        // executeOnExecutor exists from API 11; the thread pool lets this load run alongside other
        // AsyncTasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= 11) {
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            this.loadTask.execute(new Void[0]);
        }
    }

    void updateEmptyView() {
        // Works only between onCreateView and onDestroyView, when both views are set; 0 is
        // View.VISIBLE for an empty adapter list and 8 is View.GONE otherwise.
        if (this.blankView != null && this.addButton != null) {
            if (this.adapter.contacts.size() <= 0) {
                this.blankView.setVisibility(0);
            } else {
                this.blankView.setVisibility(8);
            }
        }
    }

    final void toggleAddButtonState() {
        LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : toggleAddButtonState()");
        // Reads the static list, not the adapter's list; disabling also removes the listener so
        // onClick gets no btnAdd clicks.
        if (contacts == null || contacts.size() <= 0) {
            LogHelper.log("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : toggleAddButtonState() : disable");
            this.addButton.setEnabled(false);
            this.addButton.setOnClickListener(null);
            return;
        }
        LogHelper.log("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : toggleAddButtonState() : enable");
        this.addButton.setEnabled(true);
        this.addButton.setOnClickListener(this);
    }

    void addContact(ContactsListItem contact) {
        // Notifies only the new last position, so existing rows are not rebound; a list of 3 grows
        // to 4 and position 3 is reported.
        if (this.adapter.contacts != null) {
            this.adapter.contacts.add(contact);
            this.adapter.notifyItemInserted(this.adapter.contacts.size() - 1);
        }
    }

    /**
     * Returns the index of the first entry in the static list whose email matches ignoring case,
     * or -1 when none matches or the list is null.
     */
    int indexOfContact(ContactsListItem contactToFind) {
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactsListItem contact = contacts.get(i);
                // Null entries are skipped.
                if (contact != null && contact.getEmail().equalsIgnoreCase(contactToFind.getEmail())) {
                    return i;
                }
            }
        }
        return -1;
    }

    Drawable getCachedDrawable(String key) {
        return (Drawable) this.drawableCache.get(key);
    }

    void cacheDrawable(String key, Drawable drawable) {
        this.drawableCache.put(key, drawable);
    }

    /**
     * Any exception while building or showing the dialog is logged and swallowed; the dialog
     * cannot be cancelled by the user, so dismissProgressDialog must close it.
     */
    void showProgressDialog() {
        try {
            this.progressDialog = new WaitDialog(getHostActivity());
            this.progressDialog.setMessageText(getStringResource(StringRes.lbl_pp_please_wait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        } catch (Exception ex) {
            LogHelper.log("PRIVACY PROTECTION", 5, "FrgPPAddFromContact - > showProgressDialog() -> ", ex);
        }
    }

    void dismissProgressDialog() {
        try {
            // The null check and the reset afterwards make repeated dismiss calls harmless.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception ex) {
            LogHelper.log("PRIVACY PROTECTION", 5, "Exception while dismiss progress dialog", ex);
        }
    }

    private void addSelectedContactsToVault() {
        // Each call starts a fresh task, and the analytics event is sent right after the start
        // without waiting for the task's outcome.
        AddFromContactsTask addTask = new AddFromContactsTask(this);
        if (Build.VERSION.SDK_INT >= 11) {
            addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            addTask.execute(new Void[0]);
        }
        Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_contact_added_from_contacts), null);
    }
}
