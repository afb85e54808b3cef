/*
 * Lists blocked keywords in a RecyclerView and lets the user add new ones through a dialog opened
 * from an action bar button. onCreate2 makes the KeywordAdapter before onCreateView attaches it to
 * the list. A KeywordLoadTask then fills the list in the background; only one load task is kept,
 * and starting another cancels the previous one. updateEmptyView toggles the blank placeholder
 * from the adapter's keyword list, and the add button refuses to open the dialog once keywordCount
 * reaches 50. validateKeyword checks text length and duplicates, showing a toast for each
 * rejection.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.blockdialog.AddKeywordDialog;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.callblock.CallBlockerSdk;

public class BlockKeywordFragment extends SettingsFragment implements
        MenuActionHandler {

    /**
     * Built once with this fragment at field init, then attached as the Add button listener of
     * every keyword dialog.
     */
    private ButtonListener keywordDialogListener = new KeywordItemHandler(this);

    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Holds the latest load so both startLoadKeywords and onStop can cancel it.
     */
    private KeywordLoadTask keywordTask;
    /**
     * Read in onActionSelected against the limit of 50; nothing in this class assigns it, so from
     * here it starts at 0.
     */
    int keywordCount;
    /**
     * Created in onCreate2 rather than with the view, so it exists before onCreateView sets it on
     * the list and outlives onDestroyView.
     */
    KeywordAdapter keywordAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(getString(StringRes.lbl_cb_block_keyword_heding));
        addActionBarButton();
    }

    private void addActionBarButton() {
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        // Item id 1 is the id onActionSelected checks for.
        activity.addMenuItem(new ActionMenuItem(1, null,
                DrawableIds.ic_add_white, false, this));
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        keywordAdapter = new KeywordAdapter(this);
    }

    final void showAddKeywordDialog() {
        AddKeywordDialog dialog = new AddKeywordDialog();
        dialog.setTitle(StringRes.lbl_cb_block_keyword_heding);

        dialog.setPositiveButton(com.bratavio.platform.callblockui.StringRes.btn_add, keywordDialogListener);
        // Cancel gets no listener attached.
        dialog.setNegativeButton(com.bratavio.platform.callblockui.StringRes.btn_cancel, null);
        showDialog(dialog, null);
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {

        if (item.getItemId() == 1) {
            // At 50 or more keywords a toast is shown instead of the dialog; for example, a
            // keywordCount of 49 still opens it, and 50 does not.
            if (keywordCount >= 50) {
                UiUtils.makeToast(
                        com.bratavio.platform.callblockui.StringRes.cb_msg_max_limit_reached,
                        Toast.LENGTH_SHORT);
            } else {
                showAddKeywordDialog();
            }

        }

    }

    @Override
    public String getAnalyticsName() {
        return "Block Numbers"
                + getString(StringRes.analytics_cb_block_keyword_screen);
    }

    private void startLoadKeywords() {
        // Passing true allows the running background thread to be interrupted; the new task then
        // replaces the reference.
        if (keywordTask != null) {
            // Cancel any previous load task
            keywordTask.cancel(true);
        }
        keywordTask = new KeywordLoadTask(this, this);
        keywordTask.execute();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view returned by super is discarded; this layout is inflated with attachToRoot
        // false, and the returned root is what the fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(
                LayoutRes.frg_cb_layout_block_keyword,
                container,
                false);

        recyclerView = (RecyclerView) rootView
                .findViewById(ResourceIds.lstKeyword);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), false));
        // Set adapter
        recyclerView.setAdapter(keywordAdapter);
        startLoadKeywords();
        // Looked up before updateEmptyView so the placeholder matches whatever the adapter already
        // holds, such as keywords kept from an earlier view.
        emptyView = rootView.findViewById(ResourceIds.viewBlank);
        updateEmptyView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped while the adapter lives on, so later callbacks must tolerate null
        // views, as updateEmptyView does.
        recyclerView = null;
        emptyView = null;
    }

    final void updateEmptyView() {
        // Does nothing until the adapter's list exists and a view is attached.
        if (keywordAdapter.keywords != null && emptyView != null) {
            if (keywordAdapter.keywords.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // Only a RUNNING task is cancelled; a PENDING or FINISHED one is left as is.
        if (keywordTask != null && keywordTask.getStatus() == AsyncTask.Status.RUNNING) {
            keywordTask.cancel(true);
        }
        super.onStop();

    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position,
            View itemView, SettingsItem settingsItem,
            SettingViewHolder settingViewHolder) {
    }

    /**
     * Returns 0 for a valid keyword. It returns 1 for empty text or fewer than 3 chars, 2 for more
     * than 20, and 3 when CallBlockerSdk already stores the text as a keyword. Example: "ab" gives 1,
     * and a 21-char text gives 2.
     */
    int validateKeyword(String editViewTxt) {
        LogHelper.log("CALL_BLOCKER", 1,
                "Add keyword validation num =" + editViewTxt);

        // The length branches are exclusive, so at most one length toast fires; an empty text, for
        // example, takes the first branch and shows lbl_cb_kw_short_number.
        int costumeError = 0;
        if (editViewTxt.length() == 0) {
            costumeError = 1;
            showToast(StringRes.lbl_cb_kw_short_number);
        } else if (editViewTxt.length() < 3) {
            costumeError = 1;
            showToast(StringRes.lbl_cb_kw_already_short_number);
        } else if (editViewTxt.length() > 20) {
            costumeError = 2;
            showToast(StringRes.lbl_cb_kw_long_number);
        }

        // The store lookup runs for every text, but only a text that passed the length checks can
        // become error 3, so each call shows at most one toast.
        if (CallBlockerSdk.isKeywordStored(editViewTxt) && (costumeError == 0)) {
            LogHelper.log("CALL_BLOCKER", 1,
                    "keyword already added");
            costumeError = 3;
            showToast(StringRes.lbl_cb_kw_short_number);
            return costumeError;
        }
        return costumeError;
    }

    private static void showToast(int resId) {

        UiUtils.makeToast(resId, 20);

    }
}
