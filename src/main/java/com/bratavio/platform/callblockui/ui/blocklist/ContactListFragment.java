/*
 * Shows device contacts as a selectable list and blocks the chosen ones. onCreate builds the
 * adapter, selection list and image cache and starts a ContactLoadTask, which appends contacts to
 * adapter.items on the main thread while onCreateView wires the list, search field and Add button
 * to that same adapter. The task, the adapter and this fragment share selectedItems and
 * adapter.items, and indexOfItem lets the task reuse instances that are already selected. Pressing
 * Add hands each selected item to CallBlockerSdk and, if any call succeeds, stops the load and
 * opens a BaseActionBarActivity hosting NationalCallListFragment; Back also stops the load and
 * reports a cancelled result.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.phone.CallNSmsLogListItem;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.views.ListDividerDecoration;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.ArrayList;

public class ContactListFragment extends SettingsFragment implements View.OnClickListener {

  Button addButton;
  private RecyclerView contactList;
  private DrawableLruCache imageCache;
  private RelativeLayout selectionTypeLayout;
  private ImageView searchIcon;
  EditText searchInput;
  CallLogAdapter adapter;
  private View emptyView;
  ContactLoadTask loadTask;
  ArrayList<CallNSmsLogListItem> selectedItems;
  /**
   * True on KitKat or later devices, in which case onCreateView hides the selection-type row.
   */
  boolean hideSelectionType;


  /**
   * Returns the hosting activity, so it is null while the fragment is not attached.
   */
  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view,savedInstanceState);
    ((BaseActionBarActivity) getActivity()).setTitle(getString(StringRes.title_contact_list));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Computed once here, before onCreateView reads it to decide whether the selection-type row is
    // shown.
    hideSelectionType = DeviceInfo.isKitKatOrLater();
    adapter = new CallLogAdapter(this);
    selectedItems = new ArrayList<>();
    imageCache = new DrawableLruCache();

    // The load starts before any view exists, so the first task's onPreExecute finds no search
    // field and queries every contact with a phone number; published items wait in the adapter
    // until the list is attached.
    loadContacts();
  }


  /**
   * Does nothing while emptyView is null, which is before onCreateView and after onDestroyView, so
   * the load task can call it whatever the view state is.
   */
  final void updateEmptyView() {
    // Show the blank view only if the list is empty
    if (adapter.items != null && emptyView != null) {
      if (adapter.items.size() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public String getAnalyticsName() {

    // No separator is added, so the name is "Block Numbers" directly followed by the resource
    // text.
    return "Block Numbers"+getString(StringRes.analytics_cb_add_from_contact);
  }

  /**
   * cancel(true) makes the old task stop at its next cursor row and, through its onCancelled,
   * clear the adapter; executeParallel runs the new task on the parallel pool instead of queueing
   * it behind other AsyncTasks.
   */
  private void loadContacts() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadTask = new ContactLoadTask(this);
    AsyncTaskCompat.executeParallel(loadTask);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater,container,savedInstanceState);

    View view = inflater.inflate(LayoutRes.frg_cb_layout_contact_list, container, false);
    addButton = (Button) view.findViewById(ResourceIds.btnAdd);
    addButton.setEnabled(false);

    contactList = (RecyclerView) view.findViewById(ResourceIds.lstContacts);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    contactList.setLayoutManager(linearLayoutManager);
    // Fixed size tells RecyclerView that item inserts from the load task do not change the list's
    // own dimensions.
    contactList.setHasFixedSize(true);

    ListDividerDecoration dividerItemDecoration =
        new ListDividerDecoration(getActivity(), false);
    contactList.addItemDecoration(dividerItemDecoration);

    // The adapter may already hold contacts published by the task started in onCreate, and
    // attaching it shows them at once.
    contactList.setAdapter(adapter);

    selectionTypeLayout = (RelativeLayout) view.findViewById(ResourceIds.rlselectiontype);

    if (hideSelectionType) {
      selectionTypeLayout.setVisibility(View.GONE);
    }

    addButton.setOnClickListener(this);
    searchIcon = (ImageView) view.findViewById(ResourceIds.ivSearchContacts);
    searchIcon.setOnClickListener(this);

    searchInput = (EditText) view.findViewById(ResourceIds.tvSearchContacts);
    // Passes a string resource id, so the int overload of setHint is used.
    searchInput.setHint(StringRes.search_contact_hint);
    // ContactLoadTask reads the search text only once, in onPreExecute, so text changes reach the
    // list only through a new task.
    searchInput.addTextChangedListener(new SearchTextWatcher(this));
    emptyView = view.findViewById(ResourceIds.viewBlank);
    // Update empty view
    updateEmptyView();

    return view;
  }

  @Override
  public void onDestroyView() {
    // Only view references are dropped; the adapter, selectedItems and the image cache live on for
    // the next onCreateView.
    super.onDestroyView();
    addButton = null;
    contactList = null;
    selectionTypeLayout = null;
    searchIcon = null;
    searchInput = null;
    emptyView = null;
  }

  @Override
  public void onClick(View v) {
      // When the dialog is not allowed, the permission state is cleared and neither the search
      // icon nor the Add button does anything.
      if (!CallBlockManager.isCallBlockDialogAllowed()) {
          PermissionUtil.clearPermissionState();
          return;
      }
    if (v.getId() == ResourceIds.ivSearchContacts) {
      searchInput.requestFocus();
      InputMethodManager manager =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_IMPLICIT only requests the keyboard; the system may still decline to show it.
      manager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    } else if (v.getId() == ResourceIds.btnAdd) {
      LogHelper.log("CALL_BLOCKER", 1,
          "selectedCallNSmsLogListItems size is " + selectedItems.size());
      CallNSmsLogListItem item;
      boolean isAdded = false, result;
      // Every selected item is tried and a failure does not stop the loop; isAdded becomes true if
      // any SDK call returns a positive value, e.g. results 0, 3, 0 still open the next screen.
      for (int i = 0; i < selectedItems.size(); i++) {
        item = selectedItems.get(i);
        String name = item.getContactName();
        String logNumber = item.getPhoneNumber();
        if (StringHelper.isBlank(name)) {
          result = CallBlockerSdk.addCallRecord(name, logNumber, (item.isMissed())
              ? 1 : 0, (item.isIncoming()) ? 1 : 0) > 0;
        } else {
          result = CallBlockerSdk.addSmsRecord(name, logNumber, (item.isMissed()) ?
              1 : 0, (item.isIncoming()) ? 1 : 0) > 0;
        }
        if (result) {
          isAdded = true;
        }
      }

      if (isAdded) {
        String label = getString(StringRes.analytics_cb_block_number_contact);
        AnalyticsTracker.getInstance().sendEvent(
                "Block Numbers", "Functionality", label, null);
        // If loadtask is executing, then cancel the task
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
          // Cancel the loadtask so it shall not add any items again
          LogHelper.log("CALL_BLOCKER", 1, "Found the task running");
          // Cancelling ends the load at its next row, and the task's onCancelled then empties the
          // adapter.
          loadTask.cancel(true);
        }

        // The generic BaseActionBarActivity is told by the EXTRA_FRAGMENT_NAME extra which
        // fragment class to show.
        Intent intentOpenSummary = new Intent(getActivity(), BaseActionBarActivity.class);
        intentOpenSummary.putExtra("EXTRA_FRAGMENT_NAME",
            NationalCallListFragment.class.getName());
        startActivity(intentOpenSummary);
      }
    }
  }

  @Override
  public void onSettingItemClick(
      SettingsListAdapter settingsListAdapter, int position, View caller, SettingsItem item,
      SettingViewHolder settingViewHolder) {

  }

  @Override
  public boolean onBackPressed() {
    // If loadtask is executing, then cancel the task
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      // Cancel the loadtask so it shall not add any items again
      LogHelper.log("CALL_BLOCKER", 1, "Found the task running");
      loadTask.cancel(true);
    }

    // Leaving by Back always gives the caller RESULT_CANCELED with no data.
    getActivity().setResult(Activity.RESULT_CANCELED, null);
    return super.onBackPressed();
  }

  // To check whether the item is added to the selected list items
  // and returns the index and else -1
  int indexOfItem(CallNSmsLogListItem item) {
    // Items match by contact id, which ContactLoadTask stores as the item's timestamp, so two
    // contacts with an equal name stay apart.
    for (int i = 0; i < selectedItems.size(); i++) {
      CallNSmsLogListItem selectedItem = selectedItems.get(i);
      LogHelper.log("CALL_BLOCKER", 3,
          "isItemAdded " + item.getContactName() + " #" + selectedItem
              .getContactName());
      // Returns the first match, so if two selected items shared an id only the earlier index is
      // reported; the scan is linear and runs once for every contact the task publishes.
      if (TextUtils.equals(item.getTimestamp(), selectedItem.getTimestamp())) {
        LogHelper.log("CALL_BLOCKER", 3, "isItemAdded is true = " + i);
        return i;
      }
    }

    return -1;
  }


  /**
   * Lookups and stores share the one DrawableLruCache made in onCreate, keyed by the image uri
   * string.
   */
  Drawable getCachedDrawable(String uri) {
    Drawable drawable = imageCache.get(uri);
    return drawable;
  }

  void cacheDrawable(String uri, Drawable drawable, final ImageView imageView) {
    imageCache.put(uri, drawable);
  }

}
