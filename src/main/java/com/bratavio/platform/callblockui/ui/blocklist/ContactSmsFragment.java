/*
 * Shows the spam SMS list in a RecyclerView backed by BlockedNumberAdapter, filled by a
 * SpamSmsLoadTask started from onCreateView. The action bar normally carries a delete-all overflow
 * item (id 0); while selectionMode is set it instead shows a delete icon (id 1) with the selected
 * count as the title, and exitSelectionMode swaps them back and clears the selection. Menu
 * listeners and onActivityResult funnel into handleMenuAction, which is gated by the call-block
 * dialog check: delete-all registers an observer with CallBlockerSdk, while delete-selected
 * removes each message through the SDK and records the outcome as a card state. The adapter and
 * views exist only between onCreateView and onDestroyView.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.callblock.BlockedListListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.List;

public class ContactSmsFragment extends BaseFragment {

    BlockedNumberAdapter spamSmsAdapter;
    RecyclerView recyclerView;
    /**
     * Set by enterSelectionMode and cleared by exitSelectionMode; it decides whether back leaves
     * selection mode.
     */
    boolean selectionMode;
    private String titleText;
    /**
     * async task to load data
     */
    private SpamSmsLoadTask loadTask;
    /**
     * contact info layout, hidden on this screen
     */
    private RelativeLayout contactInfoLayout;
    /**
     * result of the last delete: 0 none, 1 all, 2 some of the selected sms removed
     */
    public int selectionState = 0;
    /**
     * Set when delete-all is requested, just before the observer is registered.
     */
    boolean deleteAllPending = false;

    DefaultSmsAppHelper defaultSmsHelper = new DefaultSmsAppHelper();

    /**
     * Created once per fragment with a reference back to it, and registered with CallBlockerSdk on
     * delete-all.
     */
    BlockedListListener smsActionListener = new SmsLoadCallback(this);


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(StringRes.lbl_spam_sms));
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Adds the delete-all item (id 0), the same item exitSelectionMode re-adds after leaving
        // selection mode.
        showDeleteAllOption();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        contactInfoLayout = null;
        // The SMS receivers are disabled whenever the view goes away; spamSmsAdapter is null
        // afterwards, so methods using it must run only while the view exists.
        defaultSmsHelper.disableSmsReceivers();

        spamSmsAdapter = null;

    }

    @Override
    public String getAnalyticsName() {
        // Joins the prefix and the string resource with no separator.
        return "Block Numbers" + ResourceUtils.getString(StringRes.analytics_spam_sms_view);
    }

    private void loadSpamSmsList() {
        // Requests cancellation, with interrupt, of any earlier load, so loadTask only ever holds
        // the newest task.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new SpamSmsLoadTask(ContactSmsFragment.this);
        loadTask.execute();
    }

    @Override
    public Context getHostContext() {
        return this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */

        View view = inflater.inflate(LayoutRes.frg_cb_blocknumber_details, parent, false);
        contactInfoLayout = (RelativeLayout) view.findViewById(ResourceIds.rlContactInfo);
        // The shared layout's contact header is hidden on this screen.
        contactInfoLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(ResourceIds.rvCallBlockList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        spamSmsAdapter = new BlockedNumberAdapter(this);
        recyclerView.setAdapter(spamSmsAdapter);

        // Captured for exitSelectionMode, which restores it as the title after the selection count
        // was shown there.
        titleText = ResourceUtils.getString(StringRes.lbl_spam_sms);
        loadSpamSmsList();
        return view;
    }

    @Override
    public boolean onBackPressed() {
        boolean b = true;
        // In selection mode, back only leaves that mode and returns false instead of deferring to
        // the base fragment.
        if (selectionMode) {
            exitSelectionMode();
            b = false;
        } else {
            b = super.onBackPressed();
        }
        return b;
    }

    final void exitSelectionMode() {
        // Guarded so repeated calls do nothing; item 1 is the delete icon added by
        // showSelectionMenu.
        if (selectionMode) {
            ((BaseActionBarActivity) getActivity()).removeMenuItem(1);
            showDeleteAllOption();
            ((BaseActionBarActivity) getActivity()).setTitle(titleText);
            spamSmsAdapter.clearSelection();
            selectionMode = false;
        }
    }

    /**
     * Clears the whole action bar, which also removes delete-all, then shows the count as the
     * title, e.g. "3" for three rows, and adds the delete icon with id 1.
     */
    final void showSelectionMenu() {
        ((BaseActionBarActivity) getActivity()).clearActionBar();
        ((BaseActionBarActivity) getActivity()).setTitle("" + spamSmsAdapter.getSelectedCount());
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(1, null, DrawableIds
                .ic_delete_white, false, new
                DefaultSmsListener(this)));
    }

    /**
     * delete all or selected sms, or copy the selected one
     *
     * @param action 0 delete all, 1 delete selected, 2 copy selected
     */
    void handleMenuAction(int action) {
        String pstrAnalyticsMsg;
        // Without dialog permission nothing runs; only the stored permission state is cleared.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
            return;
        }
        //If all sms to be deleted
        if (action == 0) {
            LogHelper.log("CALL_BLOCKER", 1, "execute action for delete all sms");
            // Delete-all does not touch the list here; it marks the request and registers
            // smsActionListener, leaving the rest to that callback.
            deleteAllPending = true;
            requestDefaultSmsApp();
            return;
        }

        // Positions are read before exitSelectionMode clears the adapter's selection, so the list
        // still holds what the user picked.
        List<Integer> selectedItemsPosition = spamSmsAdapter.getSelectedPositions();     //selected sms array list
        if (selectedItemsPosition == null || spamSmsAdapter.items == null)
            return;

        exitSelectionMode();
        if (selectedItemsPosition != null) {
            switch (action) {

                case 1:
                    pstrAnalyticsMsg = getString(StringRes.analytics_spam_menu_delete);
                    Analytics.getInstance().sendGoogleEvent("Block Numbers", "Functionality", pstrAnalyticsMsg, null);

                    LogHelper.log("CALL_BLOCKER", 1, "selectedItemsPosition size :::::::::::: " +
                            selectedItemsPosition.size() + " ::::::::spamSmsListAdapter.fillMapsList size :"
                            + spamSmsAdapter.items.size());
                    if (spamSmsAdapter.items != null) {
                        long timeStampToDelete = 0;
                        int size = selectedItemsPosition.size();
                        int selectedNumberCount = 0;
                        // Walking from the last entry backwards means that, with positions in
                        // ascending order, each removal only shifts rows after the ones still to
                        // be handled.
                        for (int i = selectedItemsPosition.size() - 1; i >= 0; --i) {
                            int itemToDelete = selectedItemsPosition.get(i);
                            SmsContent sms = spamSmsAdapter.items.get(itemToDelete);
                            if (sms != null) {
                                timeStampToDelete = sms.getDate();
                                sms.getBody();
                                sms.getAddress();

                                // deleteMessage returns a count, and a value above zero counts as
                                // deleted.
                                int res = CallBlockerSdk.deleteMessage(sms.getId());
                                LogHelper.log("CALL_BLOCKER", 1, " selected sms timeStampToDelete= " +
                                        timeStampToDelete + " : " + itemToDelete + " : " + res);
                                // Only entries whose delete count is above zero are removed and
                                // counted. The rest stay in the list.
                                if (res > 0) {
                                    selectedNumberCount++;
                                    SmsContent removedSms = spamSmsAdapter.items.remove(itemToDelete);
                                    LogHelper.log("CALL_BLOCKER", 1, " selected sms selectedItemsPosition.get(0)= " +
                                            itemToDelete + " isRemoved=" + removedSms);
                                    spamSmsAdapter.notifyItemRemoved(itemToDelete);
                                }
                            }
                        }
                        // E.g. 3 selected with 2 deleted gives state 2, 3 of 3 gives 1, and 0 of 3
                        // gives 0; an empty selection makes both counts 0 and yields 1.
                        if (size == selectedNumberCount) {
                            // all selected for delete and successfully result
                            selectionState = 1;
                        } else if (selectedNumberCount == 0) {
                            // all selected for delete and failed result
                            selectionState = 0;
                        } else {
                            // few selected number are delete successfully and few are failed.
                            selectionState = 2;
                        }
                        // The outcome is handed to CallBlockManager as the card state.
                        CallBlockManager.setCardState(selectionState);
                    }
                    break;

                case 2:
                    pstrAnalyticsMsg = getString(StringRes.analytics_cb_menu_copy);
                    Analytics.getInstance().sendGoogleEvent("Block Numbers", "Functionality", pstrAnalyticsMsg, null);
                    // Copy uses only the first selected position, and get(0) throws if the
                    // selection was empty.
                    SmsContent sms = spamSmsAdapter.items.get(selectedItemsPosition.get(0));
                    if (sms != null) {
                        String copyText = sms.getBody();
                        LogHelper.log("CALL_BLOCKER", 3, " selected sms copyText= " + copyText);
                        SystemSettingsHelper.copyToClipboard(ApplicationManager.getAppContext(), copyText);
                    }
                    break;

            }
        }
    }

    final void enterSelectionMode() {
        selectionMode = true;
    }


    private void showDeleteAllOption() {

        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(
                0,
                getString(StringRes.lbl_spam_delete_all_sms),
                0,  // no icon
                true,  // in overflow
                new DeleteSpamSmsListener(this)
        ));
    }

    /**
     * hands the sms action listener to the call blocker sdk
     */
    private void requestDefaultSmsApp() {
        CallBlockerSdk.registerObserver(smsActionListener);
    }


    /**
     * show error message when callBlock feature is not working as expected
     */

    final void showCardFailedToast() {
        Toast.makeText(ApplicationManager.getAppContext(), ResourceUtils.getString(StringRes.msg_card_result_failed),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * to check if app is set as system default sms app, and handle so
     *
     * @param resultCode operation result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log("CALL_BLOCKER", 3, "DefaultSMSApp return ");
        int menuAction;
        // Request code 111 resumes delete-selected (action 1) and 112 resumes delete-all (action
        // 0); any other code maps to -1, which matches no case in handleMenuAction's switch.
        switch (requestCode) {
            case 111:
                menuAction = 1;
                break;
            case 112:
                menuAction = 0;
                break;
            default:
                menuAction = -1;
                break;
        }

        if (resultCode == BaseActionBarActivity.RESULT_OK) {
            handleMenuAction(menuAction);
        } else if (requestCode == 0) {
            if (defaultSmsHelper.isDefaultSmsApp()) {
                handleMenuAction(menuAction);
            } else {
                defaultSmsHelper.disableSmsReceivers();
            }
        }
    }
}
