/*
 * Shows a list of call-log entries that can be reported in a complaint to TRAI. A
 * LoadBlockListTask started in onCreate loads the entries on a background pool into the
 * ContactListAdapter, and notifyDataChanged posts an EmptyViewUpdater to the main thread.
 * Drawables are kept in a DrawableCache2 keyed by string. The task is cancelled on pause and
 * restarted on resume with a cleared list; reportNumber picks a dialog by SIM setup and shows the
 * given complaint text.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.TraiCallLogItem;
import com.bratavio.platform.callblockui.ui.blockdialog.ConfirmDialog;
import com.bratavio.platform.callblockui.ui.blockdialog.TraiReportDialog;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;

public class TraiReportFragment extends BaseFragment
{
  /**
   * Only the newest task is kept; startReportTask cancels the previous one before replacing it.
   */
  private LoadBlockListTask reportTask;
  ContactListAdapter adapter;
  View emptyView;
  private DrawableCache2 imageCache;

  // Static entry points for the task and adapter classes of this package.
  static Drawable cachedDrawableFor(TraiReportFragment paramFragment, String paramString) {
    return paramFragment.getCachedDrawable(paramString);
  }

  static String complaintMessageFor(TraiReportFragment paramFragment, String paramString1, String paramString2, boolean paramBoolean) {
    return paramFragment.buildComplaintMessage(paramString1, paramString2, paramBoolean);
  }

  static void addItem(TraiReportFragment paramFragment, TraiCallLogItem paramTraiCallLogItem) {
    paramFragment.addSeriesItem(paramTraiCallLogItem);
  }

  static void storeDrawable(TraiReportFragment paramFragment, String paramString, Drawable paramDrawable, ImageView paramImageView) {
    paramFragment.cacheDrawable(paramString, paramDrawable, paramImageView);
  }

  static void showReportDialog(TraiReportFragment paramFragment, String paramString) {
    paramFragment.reportNumber(paramString);
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    ((BaseActionBarActivity)getActivity()).setTitle(getString(StringRes.title_complaint_to_trai));
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    // Adapter and cache are created here, before onCreateView, so the task started next has them
    // in place even before the view exists; the adapter is attached to the RecyclerView later.
    this.adapter = new ContactListAdapter(this);
    this.imageCache = new DrawableCache2();
    startReportTask();
  }

  private void startReportTask() {
    if (this.reportTask != null) {
      // cancel(true) may interrupt a previous task that is still running.
      this.reportTask.cancel(true);
    }
    this.reportTask = new LoadBlockListTask(this, this);
    this.reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    View localView = paramLayoutInflater.inflate(LayoutRes.frg_cb_trai, paramViewGroup, false);
    ((TextView)localView.findViewById(ResourceIds.tvComplainAgainst)).setText(StringRes.lbl_trai_report_number_desc);
    this.emptyView = localView.findViewById(ResourceIds.viewBlank);
    // Visibility 8 is View.GONE, hiding the empty-list image so only the message text shows.
    this.emptyView.findViewById(ResourceIds.ivEmptyList).setVisibility(8);
    ((TextView)this.emptyView.findViewById(ResourceIds.tvEmptyListMsg)).setText(StringRes.msg_trai_empty_list_no_logs);
    RecyclerView localRecyclerView = (RecyclerView)localView.findViewById(ResourceIds.lstReport);
    localRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    localRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
    localRecyclerView.setAdapter(this.adapter);
    return localView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fragment outlives its view; dropping the reference lets the old layout be released, and
    // emptyView stays null until onCreateView runs again.
    this.emptyView = null;
  }

  @Override
  public String getAnalyticsName() {
    // No separator is added between the prefix and the resource string.
    return "TRAI" + getString(StringRes.analytics_trai_number);
  }

  void addSeriesItem(TraiCallLogItem paramTraiCallLogItem) {
    this.adapter.items.add(paramTraiCallLogItem);
    // The new item is always last: a list of three after the add gives position 2.
    this.adapter.notifyItemInserted(-1 + this.adapter.items.size());
  }

  Drawable getCachedDrawable(String paramString) {
    return (Drawable)this.imageCache.get(paramString);
  }

  private void cacheDrawable(String paramString, Drawable paramDrawable, ImageView paramImageView) {
    // Passes key and drawable to the cache's drawableSizeKb; getCachedDrawable looks entries up by
    // the same key.
    this.imageCache.drawableSizeKb(paramString, paramDrawable);
  }

  void reportNumber(String complaintMessage) {
    String confirmationText = getString(StringRes.msg_trai_complain_number_confirmation);
    boolean isDualSim = false;
    // Without the phone permission the check throws, isDualSim stays false, and the single-SIM dialog
    // is used.
    try {
      isDualSim = TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).hasDistinctDualSimImsi();
    }
    catch (SecurityException localSecurityException)
    {
    }
    BaseDialogFragment dialog;
    // A distinct IMSI on each of two SIMs selects ConfirmDialog; otherwise, including when the
    // check threw, TraiReportDialog is used. Both get the same message and confirmation text.
    if (isDualSim) {
      LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report  Number: Report Dialog: IsDualSimPresent()");
      dialog = new ConfirmDialog(complaintMessage, confirmationText);
    } else {
      LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report  Number: Report Dialog: not dual sim present");
      dialog = new TraiReportDialog(complaintMessage, confirmationText);
    }
    // The analytics event is sent for either dialog, before it is shown.
    String analyticsAction = getString(StringRes.analytics_trai_report_number);
    AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", analyticsAction, null);
    dialog.setTitle(StringRes.title_complaint_to_trai);
    dialog.setDescription(confirmationText);
    ((BaseActionBarActivity)getActivity()).showDialogFragment(dialog, null);
  }

  /**
   * isCall chooses the calls wording over the SMS wording. Both cases fill the same format
   * string, in order: wording, number, date.
   */
  String buildComplaintMessage(String number, String date, boolean isCall)
  {
    String message;
    if (isCall) {
      message = ResourceUtils.getFormattedString(StringRes.msg_trai_complain_block_number_message_for_other_operator, new Object[] { ResourceUtils.getString(StringRes.msg_trai_complain_block_number_calls), number, date });
    }
    else
    {
      message = ResourceUtils.getFormattedString(StringRes.msg_trai_complain_block_number_message_for_other_operator, new Object[] { ResourceUtils.getString(StringRes.phone_msg_dnd_complain_block_number_sms), number, date });
    }
    LogHelper.log("CALL_BLOCKER", 1, "The message is : " + message);
    return message;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // cancel(false) does not interrupt the worker thread; a finished task is left alone so
    // isCancelled stays false and onResume does not reload.
    if (this.reportTask != null && this.reportTask.getStatus() != AsyncTask.Status.FINISHED)
      this.reportTask.cancel(false);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (this.reportTask != null && this.reportTask.isCancelled()) {
      // Items loaded before the pause are dropped so the restarted task does not add them twice.
      this.adapter.items.clear();
      this.adapter.notifyDataSetChanged();
      startReportTask();
    }
  }

  final void notifyDataChanged()
  {
    // Posting to the main looper lets a background thread call this method; the EmptyViewUpdater
    // runs later on the UI thread.
    new Handler(Looper.getMainLooper()).post(new EmptyViewUpdater(this));
  }
}
