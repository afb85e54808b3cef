/*
 * Shows the TRAI categories as checkable rows in a RecyclerView, filled by a TraiCategoryLoadTask
 * started in onCreate that adds items through access$1600. The adapter is created in onCreate,
 * before the view, so items can arrive before or after the list is attached. Pressing Block or
 * Unblock, when call-block dialogs are allowed, builds a heading naming the 1-based positions of
 * the checked categories. It then shows a ConfirmDialog when distinct dual-SIM IMSIs are reported,
 * otherwise a TraiReportDialog.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.blockdialog.ConfirmDialog;
import com.bratavio.platform.callblockui.ui.blockdialog.TraiReportDialog;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.lib.system.telephony.TelephonyInfo;

/**
 * Lists TRAI categories and lets the user block or unblock the selected ones.
 */
public class TraiCategoryFragment extends BaseFragment implements View.OnClickListener {

    private static final int ADD_BUTTON_INDEX = 0;
    int selectedIndex;
    Button blockButton;
    Button unblockButton;

    CheckableItemAdapter categoryAdapter;
    private TraiCategoryLoadTask loadTask;

    /**
     * Static entry point that lets code outside this class reach the private addCategory.
     */
    static void access$1600(TraiCategoryFragment fragment, KeywordItem item) {
        fragment.addCategory(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryAdapter = new CheckableItemAdapter(this);
        selectedIndex = ADD_BUTTON_INDEX;

        startLoadTask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseActionBarActivity parent = (BaseActionBarActivity) getActivity();
        parent.setTitle(getString(StringRes.title_trai_selective_block));
    }


    /**
     * An earlier task is asked to stop before a new one starts appending to the same adapter. The
     * thread pool executor runs the task alongside other AsyncTasks instead of on the default
     * serial queue.
     */
    private void startLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new TraiCategoryLoadTask(this, this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frg_trai_categories,
                container, false);

        blockButton = (Button) view.findViewById(ResourceIds.btnBlock);
        blockButton.setOnClickListener(this);

        unblockButton = (Button) view.findViewById(ResourceIds.btnUnblock);
        unblockButton.setOnClickListener(this);

        // Both buttons start disabled every time the view is created; this method does not enable
        // them.
        blockButton.setEnabled(false);
        unblockButton.setEnabled(false);

        RecyclerView lstCategories = (RecyclerView) view.findViewById(ResourceIds.lstCategories);

        lstCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that adapter changes do not resize the RecyclerView, so inserting rows does not
        // force it to remeasure itself.
        lstCategories.setHasFixedSize(true);
        lstCategories.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        lstCategories.setAdapter(categoryAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment, adapter and load task outlive the view, so the buttons are dropped to
        // avoid holding destroyed views.
        blockButton = null;
        unblockButton = null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // When dialogs are not allowed, the click only clears the stored permission state and no
        // dialog appears.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {
            if (ResourceIds.btnBlock == id) {
                showReportDialog(1);
            } else if (ResourceIds.btnUnblock == id) {
                showReportDialog(2);
            }
        }
    }

    private void addCategory(KeywordItem item) {
        // Appends at the end, so the inserted position is the new last index.
        categoryAdapter.items.add(item);
        categoryAdapter.notifyItemInserted(categoryAdapter.items.size() - 1);
    }


    @Override
    public String getAnalyticsName() {
        // Analytics screen name: a fixed "TRAI" prefix followed by the category string resource.
        return "TRAI" + getString(StringRes.analytics_trai_category);
    }

    /**
     * builds block category list.
     */
    private String buildSelectedList() {
        StringBuilder list = new StringBuilder();
        list.append(" ");
        // Positions are written 1-based, so checked items 0 and 2 with a "," separator give "
        // 1,3," before trimming.
        for (int i = 0; i < categoryAdapter.getItemCount(); i++) {
            if (categoryAdapter.getItem(i).getChecked()) {
                list.append(i + 1);
                list.append(ResourceUtils.getString(StringRes.msg_trai_register_option_separator));
            }
        }
        // Removes only the final character, so " 1,3," becomes " 1,3". A separator longer than one
        // character keeps its remainder, and with nothing checked the leading space itself is
        // removed, giving "".
        list.deleteCharAt(list.length() - 1);
        return list.toString();
    }

    /**
     * @param requestValue 1-> Block, 2->Unblock
     */
    private void showReportDialog(int requestValue) {
        final String analyticsTag = "TRAI";
        final String message;
        StringBuilder alertTexDialogtBuilder = new StringBuilder("");
        final String analyticsLabel;

        // Block and Unblock differ only in heading, confirmation message and analytics label; both
        // append the same numbered list. Any other value leaves heading and message empty and
        // sends no event.
        if (1 == requestValue) {
            LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report " + "Category: showReportDialog(): Request is block");
            alertTexDialogtBuilder.append(getString(StringRes.msg_trai_register_stop_heading));
            alertTexDialogtBuilder.append(buildSelectedList());
            message = getString(StringRes.msg_trai_partial_block_confirmation);
            analyticsLabel = getString(StringRes.analytics_trai_partial_block);

            AnalyticsTracker.getInstance().sendEvent(analyticsTag, "Functionality", analyticsLabel, null);

        } else if (2 == requestValue) {
            LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report " + "Category: showReportDialog(): Request is unblock");
            alertTexDialogtBuilder.append(getString(StringRes.msg_trai_register_start_heading));
            alertTexDialogtBuilder.append(buildSelectedList());
            message = getString(StringRes.msg_trai_partial_unblock_confirmation);
            analyticsLabel = getString(StringRes.analytics_trai_partial_unblock);

            AnalyticsTracker.getInstance().sendEvent(analyticsTag, "Functionality", analyticsLabel, null);

        } else {
            message = "";
            analyticsLabel = null;
        }

        boolean isDualSimPresent;

        // A SecurityException from the SIM query is treated as no dual SIM, so TraiReportDialog is
        // shown.
        try {
            final boolean hasDistinctSim = TelephonyInfo.getInstance(
                    ApplicationManager.getAppContext()).hasDistinctDualSimImsi();
            isDualSimPresent = hasDistinctSim;
        }catch(SecurityException e){
            isDualSimPresent = false;
        }

        BaseDialogFragment dialogFragment;
        if(isDualSimPresent){
            LogHelper.log("CALL_BLOCKER",
                    1, "TRAI: Report " + "Category: showReportDialog(): Dual Sim is Present");
            dialogFragment = new ConfirmDialog(alertTexDialogtBuilder.toString(), message);
        }else{
            LogHelper.log("CALL_BLOCKER",
                    1, "TRAI: Report " + "Category: showReportDialog(): Dual Sim is not present");
            dialogFragment = new TraiReportDialog(alertTexDialogtBuilder.toString(), message);
        }
        dialogFragment.setTitle(StringRes.title_trai_selective_block);
        // Assumes the host activity is a BaseActionBarActivity; any other host fails with a
        // ClassCastException here.
        BaseActionBarActivity activityCallBlocker = (BaseActionBarActivity) getActivity();
        activityCallBlocker.showDialogFragment(dialogFragment, null);

    }
}
