/*
 * Lets the user pick call-log entries to block and saves them through CallBlockerSdk. onCreate
 * builds the adapter, selection list and drawable cache and starts a ContactLogLoadTask. onPause
 * cancels a running load and onResume restarts a cancelled one. Checkbox clicks toggle flags on
 * the SeriesRecord carried in the view tag and keep selectedRecords in step, enabling Add while it
 * holds a record. Add stores each selected record and, if any store succeeds, opens
 * NationalCallListFragment in a new BaseActionBarActivity.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.settings.SettingItem;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogFragment extends SettingsFragment implements View.OnClickListener {
  private ContactLogLoadTask loadTask;
  private RelativeLayout selectionTypeLayout;
  private RelativeLayout searchLayout;
  private RecyclerView recyclerView;
  private Button addButton;
  private EditText searchInput;
  private ImageView searchIcon;
  CustomNumberAdapter adapter;
  /**
   * Records the user has touched, matched by indexOfRecord; a record whose two selections are both
   * cleared is dropped, so the size of this list drives the Add button.
   */
  private ArrayList<SeriesRecord> selectedRecords;
  private DrawableCache drawableCache;
  private View emptyView;
  /**
   * Set in onCreate to true on KitKat or later; onCreateView then hides the selection-type row.
   */
  boolean hideSelectionType;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    hideSelectionType = DeviceInfo.isKitKatOrLater();
    adapter = new CustomNumberAdapter(this);
    selectedRecords = new ArrayList<SeriesRecord>();
    drawableCache = new DrawableCache();

    // Loading begins before any view exists; updateEmptyView skips its work while emptyView is
    // still null.
    startLoadTask();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
    String lbl_add_number = getString(StringRes.lbl_block_number_add_call_log);
    baseActionBarActivity.setTitle(lbl_add_number);
  }

  @Override
  public String getAnalyticsName() {
    // The literal prefix is joined to the string resource with no separator.
    String analyticname = "Block Numbers" + getString(StringRes.analytics_cb_add_from_call_log);
    return analyticname;
  }

  /**
   * An earlier task is cancelled first so only the newest task is left uncancelled;
   * executeParallel runs it on the thread-pool executor instead of the serial one.
   */
  private void startLoadTask() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }

    loadTask = new ContactLogLoadTask(this);
    AsyncTaskCompat.executeParallel(loadTask);
  }

  /**
   * Returns the hosting activity, so it is null while the fragment is detached.
   */
  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingViewHolder holder) {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(LayoutRes.frg_cb_layout_contact_list, container, false);

    addButton = (Button) view.findViewById(ResourceIds.btnAdd);
    // Stays disabled until a checkbox click puts a record into selectedRecords.
    addButton.setEnabled(false);
    recyclerView = (RecyclerView) view.findViewById(ResourceIds.lstContacts);
    searchLayout = (RelativeLayout) view.findViewById(ResourceIds.rlSearch);
    // The search row and field start hidden; a click on the search icon still focuses the field
    // and asks for the soft keyboard.
    searchLayout.setVisibility(View.GONE);
    selectionTypeLayout = (RelativeLayout) view.findViewById(ResourceIds.rlselectiontype);

    if (hideSelectionType) {
      selectionTypeLayout.setVisibility(View.GONE);
    }

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

    addButton.setOnClickListener(this);

    searchIcon = (ImageView) view.findViewById(ResourceIds.ivSearchContacts);
    searchIcon.setOnClickListener(this);

    searchInput = (EditText) view.findViewById(ResourceIds.tvSearchContacts);
    searchInput.setHint(StringRes.search_contact_hint);
    searchInput.setVisibility(View.GONE);

    emptyView = view.findViewById(ResourceIds.viewBlank);

    // Runs after the adapter is attached so a load that finished before the view existed still
    // shows or hides the empty view.
    updateEmptyView();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // View references are dropped with their layout; the adapter, selection and load task live on
    // until the fragment itself goes.
    this.recyclerView = null;
    this.addButton = null;
    this.searchLayout = null;
    this.searchInput = null;
    this.searchIcon = null;
    this.selectionTypeLayout = null;
  }

  @Override
  public void onPause() {
    // Only a running task is cancelled; a finished one keeps its results, and onResume restarts
    // only a task that was cancelled.
    if ((this.loadTask != null) && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
      this.loadTask.cancel(true);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A load stopped while the screen was away is started again.
    if ((this.loadTask != null) && this.loadTask.isCancelled()) {
      startLoadTask();
    }
  }

  @Override
  public void onClick(final View triggerView) {
    // When CallBlockManager forbids the dialog, the click is swallowed after clearing the stored
    // permission state, so no selection or saving happens.
    if (!CallBlockManager.isCallBlockDialogAllowed()) {
      PermissionUtil.clearPermissionState();
      return;
    }
    if (triggerView.getId() == ResourceIds.ivSearchContacts) {
      searchInput.requestFocus();
      InputMethodManager inputMethodManager =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    } else if (triggerView.getId() == ResourceIds.btnAdd) {
      LogHelper.log("CALL_BLOCKER", 3, "Call History Log size="
          + this.selectedRecords.size());
      // added turns true if at least one SDK call returns a positive status; status starts at -1,
      // so a record whose call throws counts as not added. Example: three records returning 0, 5
      // and an exception give added = true.
      boolean added = false;
      String number;
      for (int i = 0; i < selectedRecords.size(); i++) {
        SeriesRecord smsRecord = selectedRecords.get(i);
        number = smsRecord.getLookupKey();
        String numberDetail = smsRecord.getNumber();
        String DisplayName =
            ContactManager.getDisplayNameByNumber(ApplicationManager.getAppContext(), numberDetail);
        long status = -1;
        try {
          // Records with a uid are stored by uid, the rest by display name and number
          if ((number != null) && (!number.equals(""))) {
            // Both SDK calls receive the enabled and deleted flags as 1 or 0.
            status =
                CallBlockerSdk.addSmsRecord(number, numberDetail,
                    smsRecord.isEnabled() ? 1 : 0, smsRecord.isDeleted() ? 1 : 0);
            LogHelper.log("CALL_BLOCKER", 3, "Call History Log add uid=" + number
                + " added=" + status);
          } else {
            status =
                CallBlockerSdk.addCallRecord(DisplayName, numberDetail, smsRecord.isEnabled() ? 1
                    : 0, smsRecord.isDeleted() ? 1 : 0);

            LogHelper.log("CALL_BLOCKER", 3, "Call History Log add number="
                + numberDetail + " added=" + status);
          }
        } catch (Exception e) {
          LogHelper.log("CALL_BLOCKER", 5, "error :" + e.getMessage());
        }
        if (status > 0) {
          added = true;
        }
      }
      if (added) {
        String qh_cblock_block_number_call =
            getString(StringRes.analytics_cb_block_number_call);
        GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality",
            qh_cblock_block_number_call, null);

        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", NationalCallListFragment.class.getName());

        // A running load is cancelled before leaving; onResume restarts it if the user comes back.
        if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
          loadTask.cancel(true);
        }
        startActivity(intent);
      }
    } else if ((triggerView.getId() == ResourceIds.cbSelected)
        || triggerView.getId() == ResourceIds.cbSelected2) {
      // The checkbox tag carries its SeriesRecord. Here number holds getNumber() and numberDetail
      // holds getLookupKey(), the reverse of the Add loop.
      SeriesRecord uid = (SeriesRecord) triggerView.getTag();
      String number = uid.getNumber();
      String numberDetail = uid.getLookupKey();
      boolean isSelected = uid.isDeleted();
      boolean isCall = uid.isEnabled();

      // cbSelected flips the deleted flag and cbSelected2 flips through setEnabled2; both flags
      // are read again after the toggle below.
      if (triggerView.getId() == ResourceIds.cbSelected) {
        uid.setDeleted(!isSelected);
      } else {
        uid.setEnabled2(!isCall);
      }

      // The first selection is added without a lookup, whatever its flags are after the toggle.
      if (this.selectedRecords.isEmpty()) {
        this.selectedRecords.add(uid);
        LogHelper.log("CALL_BLOCKER", 3, "Add 1st Call Log uid=" + numberDetail
            + " number=" + number);

      } else {
        // A match is removed and, if still wanted, added again at the end, so a matched record
        // appears once. Example: with enabled true it stays; with enabled and deleted both false
        // it is dropped.
        int existingIndex = indexOfRecord(uid);
        isSelected = uid.isDeleted();
        isCall = uid.isEnabled();
        if (existingIndex == -1) {
          LogHelper.log("CALL_BLOCKER", 3, "Add New Call Log uid=" + numberDetail
              + " number=" + number);

          this.selectedRecords.add(uid);
        } else {
          SeriesRecord oldRecord = this.selectedRecords.remove(existingIndex);

          LogHelper.log("CALL_BLOCKER", 3, "Remove Call Log uid="
              + oldRecord.getLookupKey() + " number=" + oldRecord.getNumber());

          // Keep the record unless both selections are now cleared
          if ((isCall) || (isSelected != isCall)) {
            this.selectedRecords.add(uid);
            LogHelper.log("CALL_BLOCKER", 3, "Edit Call Log uid=" + numberDetail
                + " number=" + number);

          } else {
            LogHelper.log("CALL_BLOCKER", 3,
                "Call Log both selection removed uid=" + numberDetail + " number=" + number);

          }
        }
      }
      LogHelper.log("CALL_BLOCKER", 3, "AddFromCallLog selection size = "
          + this.selectedRecords.size());
      // The Add button tracks whether anything is selected.
      if (this.selectedRecords.size() >= 1) {
        this.addButton.setEnabled(true);
      } else {
        this.addButton.setEnabled(false);
      }
    }
  }

  /**
   * Formats milliseconds since the epoch as day/month/year followed by a 12-hour time and AM/PM
   * marker, in the default time zone and locale; a new formatter is built per call since
   * SimpleDateFormat is not thread-safe.
   */
  static String formatTimestamp(long timestamp) {
    Date date = new Date(timestamp);
    SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy, hh:mm a");
    String formateDate = simpledateformat.format(date);

    return formateDate;
  }

  /**
   * Returns the first matching position, or -1. Numbers are compared when both are non-empty; only
   * if either number is empty are lookup keys compared, and records empty in both never match.
   * Example: numbers "" and "123" with equal lookup keys match by key.
   */
  private int indexOfRecord(SeriesRecord record) {
    for (int i = 0; i < this.selectedRecords.size(); i++) {
      SeriesRecord selectedRecord = this.selectedRecords.get(i);
      boolean isSameUID = false;
      // Match on number when both records have one, otherwise on uid
      if ((!record.getNumber().equals("")) && (!selectedRecord.getNumber().equals(""))) {
        isSameUID = record.getNumber().equals(selectedRecord.getNumber());

      } else if ((!record.getLookupKey().equals("")) && (!selectedRecord.getLookupKey().equals(""))) {
        isSameUID = record.getLookupKey().equals(selectedRecord.getLookupKey());
      }

      if (isSameUID) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns whatever the cache holds for contactId, cast to Drawable.
   */
  Drawable getCachedDrawable(String contactId) {
    Object candidate = drawableCache.get(contactId);
    return (Drawable) candidate;
  }

  void cacheDrawable(String contactId, Drawable drawable, ImageView imageView) {
    drawableCache.drawableSizeInKb(contactId, drawable);
  }

  /**
   * Does nothing until both the adapter list and the empty view exist; then shows the empty view
   * exactly when the list is empty.
   */
  final void updateEmptyView() {
    if ((this.adapter.items != null) && (emptyView != null)) {
      if (this.adapter.items.size() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    }
  }
}
