/*
 * Shows the user's blocked number series in a list, lets them open a dialog to add one, and lets
 * them remove one with a row's close button. The adapter is created and a background loader is
 * started when the fragment is created. The layout attaches that adapter and keeps a blank view in
 * step with whether the list has rows. Removal first goes through CallBlockerSdk and only then
 * updates the shared adapter list, the stored count and the blank view.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.blockdialog.InputDialog;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SpamRule;

public class BlockNumbersFragment
        extends SettingsFragment
        implements View.OnClickListener, MenuActionHandler, ResultListener {

    /**
     * Listener for the add dialog's positive button, built with a reference to this fragment; this
     * class never calls it directly.
     */
    final ButtonListener addListener = new SeriesItemHandler(this);
    BlockedSeriesAdapter seriesAdapter;
    private BlockedNumbersLoader loader;
    InputDialog addDialog = null;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Compared with 50 before the add dialog is opened; after a removal it is reset to the
     * adapter's list size.
     */
    int numberCount;

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingViewHolder holder) {
    }

    @Override
    public void onActionSelected(ActionMenuItem actionmenuitem) {
        // Item id 0 is the add button created in addActionBarButton.
        switch (actionmenuitem.getItemId()) {
            case 0:
                // The limit includes 50 itself: with 50 entries a toast is shown and no dialog
                // opens, while with 49 the dialog opens.
                if (numberCount >= 50) {
                    UiUtils.makeToast(StringRes.cb_msg_max_limit_reached, 0);
                } else {
                    addDialog = new InputDialog();
                    addDialog.setTitle(StringRes.lbl_block_number_add_from_custom);
                    addDialog.setPositiveButton(StringRes.btn_add, addListener);
                    addDialog.setNegativeButton(StringRes.btn_cancel, null);
                    showDialog(addDialog, null);
                }
                break;
        }
    }

    static void showValidationError(int message) {
        UiUtils.makeToast(message, 20);
    }

    @Override
    public void onActionSelected(TaskResult result) {
    }

    @Override
    public void onAsyncTaskStarted(TaskResult taskResult) {
        //Do nothing
    }

    /**
     * Returns 0 when the length is from 3 to 20 inclusive, 1 when it is too short and 2 when it is
     * too long, showing a toast for each error. For example "12" gives 1, "12345" gives 0 and a
     * 21-character pattern gives 2. The pattern must not be null, or length() throws.
     */
    int validateNumber(String pattern) {
        LogHelper.log("CALL_BLOCKER", 3, "Add series validation num =" + pattern);
        if (pattern.length() < 3) {
            showValidationError(StringRes.lbl_cb_series_short_number);
            return 1;
        } else if (pattern.length() > 20) {
            showValidationError(StringRes.lbl_cb_long_number);
            return 2;
        }  else {
            return 0;
        }
    }

    @Override
    public void onCreate2(Bundle bundle) {
        super.onCreate2(bundle);
        // The adapter is built here so onCreateView can attach it and updateEmptyView can read its
        // items.
        seriesAdapter = new BlockedSeriesAdapter(this);
        loadNumbers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(
                getString(StringRes.lbl_block_number_add_from_custom));
        addActionBarButton();
    }

    @Override
    public String getAnalyticsName() {
        return "Block Numbers" + getString(StringRes.analytics_cb_add_custom_number);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        super.onCreateView(layoutinflater, viewgroup, bundle);

        View view = layoutinflater.inflate(
                LayoutRes.frg_cb_custom_call_block, viewgroup, false);

        recyclerView = (RecyclerView) view.findViewById(ResourceIds.rvCustomContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(seriesAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        emptyView = view.findViewById(ResourceIds.viewBlank);
        // Sets the blank view's state now, so a list already loaded when the view is created is
        // reflected at once.
        updateEmptyView();
        return view;
    }

    /**
     * Should be called from all functions which are making changes to list, to
     * keep the view and its content in sync
     */
    final void updateEmptyView() {
        // Makes no change while the adapter has no list yet, or after onDestroyView has cleared
        // the blank view.
        if (seriesAdapter.items != null && emptyView != null) {
            if (seriesAdapter.items.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed; updateEmptyView then skips its
        // work until a new view is created.
        recyclerView = null;
        emptyView = null;
    }

    private void addActionBarButton() {
        ((BaseActionBarActivity) getActivity()).addMenuItem(
                new ActionMenuItem(
                        0,
                        null,
                        DrawableIds.ic_add_white,
                        false,
                        this));
    }

    private void loadNumbers() {
        // Cancels any earlier loader before starting a new one, so this method leaves only one
        // load running.
        if (loader != null) {
            loader.cancel(true);
        }
        loader = new BlockedNumbersLoader(this, this);
        loader.execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btnClose) {
            // If the block dialog is not allowed, the permission state is cleared and the row
            // stays.
            if (!CallBlockManager.isCallBlockDialogAllowed()) {
                PermissionUtil.clearPermissionState();
                return;
            }
            // The row holder is stored as the close button's tag, and its position indexes into
            // the adapter list.
            final int position = ((TitledImageHolder) view.getTag()).getPosition();
            final SpamRule rule = seriesAdapter.items.get(position);
            try {
                String eventAction = getString(StringRes.analytics_cb_unblock_number_custom);
                GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers",
                        "Functionality", eventAction, null);
                // The SDK removal runs first; if it or any later step throws, the exception is
                // swallowed, and if the SDK call itself fails the list and count are left as they
                // were. For example, removing position 1 from three rows leaves two rows and sets
                // numberCount to 2.
                CallBlockerSdk.removeSeries(rule.getPattern(), rule.isStartsWith());
                seriesAdapter.items.remove(position);
                numberCount = seriesAdapter.items.size();
                seriesAdapter.notifyDataSetChanged();
                updateEmptyView();
            } catch (Exception e) {
                //Ignore and don't update
            }
        }
    }
}
