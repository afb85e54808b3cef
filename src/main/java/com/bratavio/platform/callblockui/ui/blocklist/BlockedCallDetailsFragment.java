/*
 * Shows the details screen for one blocked sender: a list filled by a background loader, optional
 * call/SMS block checkboxes, and action-bar menus. onCreate reads NUMBER, NAME, UID and TYPE from
 * the host activity's intent, starts the loader and, where it applies, reads the stored block
 * flags. onCreateView builds the checkboxes and list, and onClick copies checkbox changes into the
 * live flags. onDestroyView writes the flags back through CallBlockerSdk only when they differ
 * from the stored ones. Selection mode replaces the normal menu with per-message actions, and
 * performAction runs the chosen one on the adapter's selected rows.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bratavio.java.app.AppBus;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.DrawableRes;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ViewIds;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;

import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so the call and SMS checkboxes can report changes straight back
 * to this fragment.
 */
public class BlockedCallDetailsFragment extends BaseFragment implements
        View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Package-visible so the menu listeners and the loader task, which are given this fragment,
     * can reach the adapter and the selection state.
     */
    CallDetailAdapter adapter;
    /**
     * True between startSelectionMode and exitSelectionMode; back presses and exitSelectionMode
     * check it.
     */
    boolean selectionMode;
    /**
     * Message thread id from the UID intent extra; when it is not blank, onDestroyView saves
     * through addSmsRecord instead of addCallRecord.
     */
    String uid = "";

    private String title;
    private RelativeLayout contactInfoLayout;
    private CheckBox smsCheckBox;
    private CheckBox callCheckBox;

    /**
     * The live flags, changed by the checkboxes, are compared with the saved flags as they were
     * read at creation, so that only a real change gets written back.
     */
    private boolean callBlocked;
    private boolean smsBlocked;
    private boolean savedCallBlocked;
    private boolean savedSmsBlocked;
    String number = "";
    /**
     * Static, so every instance shares one value, and the last onCreate to run sets it; 1 is both
     * the default and the value that enables the national-number features.
     */
    static int callType;
    private CallDetailLoaderTask loadTask;

    /**
     * Reads the clicked box's new checked state into the matching flag. When the block dialog is
     * not allowed, the permission state is cleared and the flags keep their previous values.
     */
    @Override
    public void onClick(View v) {
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {
            int id = v.getId();

            if (id == ViewIds.cbCall) {
                callBlocked = callCheckBox.isChecked();

            } else if (id == ViewIds.cbSMS) {
                smsBlocked = smsCheckBox.isChecked();

            }
            LogHelper.log("CALL_BLOCKER", 3,
                    "onclick ::::::: sms " + smsBlocked + " :: call :"
                            + callBlocked);
        }
    }

    /**
     * Sets the action bar to the generic details label after the view exists. onCreate has already
     * set the contact title before this runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils
                .getString(StringRes.lbl_block_number_details));
    }

    /**
     * Reads the intent extras and fills the fields before any view is built, so onCreateView can
     * use callType, number and the saved flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        number = getActivity().getIntent().getStringExtra(
                "NUMBER");
        String name = getActivity().getIntent().getStringExtra(
                "NAME");
        uid = getActivity().getIntent().getStringExtra(
                "UID");
        // Created before loadDetails is called, so the loader and onCreateView both find an
        // adapter.
        adapter = new CallDetailAdapter(this);
        callType = getActivity().getIntent().getIntExtra(
                "TYPE", 1);
        // The name is used as the title unless it equals the unknown-contact label, in which case
        // the number is shown instead. A null NAME extra also takes the first branch and gives a
        // null title.
        if (!ResourceUtils.getString(StringRes.lbl_cb_unknown).equals(name)) {
            title = name;
        } else {
            title = number;
        }
        ((BaseActionBarActivity) getActivity()).setTitle(title);
        loadDetails();
        boolean isAlpha = PhoneNumbers.isNumeric(number);
        // Stored block flags are only looked up for numeric senders before KitKat. Elsewhere
        // all four flags stay false.
        if (!DeviceInfo.isKitKatOrLater() && isAlpha) {
            // A null result means no stored entry, and all flags stay false. isEnabled feeds the
            // call flag and isBlocked feeds the SMS flag; live and saved copies start equal, so
            // nothing is written back unless a checkbox changes.
            ListItem item = CallBlockerSdk.getBlockedNumber(number);
            if (item != null) {
                savedCallBlocked = item.isEnabled();
                savedSmsBlocked = item.isBlocked();
                callBlocked = savedCallBlocked;
                smsBlocked = savedSmsBlocked;
            }
        }
    }

    /**
     * Saves any change to the block flags when the view goes away, then drops the view references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("CALL_BLOCKER",
                3, "ondestroyview called : "
                        + savedCallBlocked + ":" + callBlocked + ":"
                        + savedSmsBlocked + ":" + smsBlocked);
        boolean isKitKatMobile = DeviceInfo.isKitKatOrLater();
        // On KitKat and later only the call flag is compared, and the SMS value is always written
        // as 0.
        if (isKitKatMobile) {
            if (callBlocked != savedCallBlocked) {
                // Example: uid "12", number "555", callBlocked true gives addSmsRecord("12",
                // "555", 1, 0). With a blank uid the same values go to addCallRecord with an empty
                // first argument.
                if (!StringUtils.isBlank(uid)) {
                    CallBlockerSdk.addSmsRecord(uid, number,
                            callBlocked ? 1 : 0,
                            0);
                } else {
                    CallBlockerSdk
                            .addCallRecord(
                                    "",
                                    number,
                                    callBlocked ? 1 : 0,
                                    0);
                }
                // The analytics label is the option text followed by both flags, for example the
                // label then "true : false".
                String gaOption = ResourceUtils
                        .getString(StringRes.ga_cb_block_other_option)
                        + callBlocked + " : " + smsBlocked;
                GoogleAnalyticsTracker.getInstance().sendEvent(
                        "Block Numbers",
                        "Functionality", gaOption, null);
            } else {
                LogHelper.log("CALL_BLOCKER",
                        1,
                        "ondestroyview called : value not changed");
            }

        } else {
            // Before KitKat a change in either flag rewrites both, each mapped true to 1 and false
            // to 0.
            if (callBlocked == savedCallBlocked && smsBlocked == savedSmsBlocked) {
                LogHelper.log("CALL_BLOCKER",
                        1,
                        "ondestroyview called : value not changed");
            } else {

                if (!StringUtils.isBlank(uid)) {
                    CallBlockerSdk
                            .addSmsRecord(
                                    uid,
                                    number,
                                    callBlocked ? 1 : 0,
                                    smsBlocked ? 1 : 0);
                } else {
                    CallBlockerSdk
                            .addCallRecord(
                                    "",
                                    number,
                                    callBlocked ? 1 : 0,
                                    smsBlocked ? 1 : 0);
                }
                String gaOption = ResourceUtils
                        .getString(StringRes.ga_cb_block_other_option)
                        + callBlocked + " : " + smsBlocked;
                GoogleAnalyticsTracker.getInstance().sendEvent(
                        "Block Numbers",
                        "Functionality", gaOption, null);
            }
        }
        // Views are nulled after the save so nothing holds them once the view is destroyed. The
        // flags themselves survive, because they live on the fragment.
        recyclerView = null;
        contactInfoLayout = null;
        smsCheckBox = null;
        callCheckBox = null;
    }

    /**
     * callType 1 reports the blocked-call details name. Any other type reports the other details
     * name, both prefixed with "Block Numbers".
     */
    @Override
    public String getAnalyticsName() {
        return (callType == 1) ? "Block Numbers"
                + ResourceUtils
                .getString(StringRes.analytics_cb_blocked_call_details)
                : "Block Numbers"
                + ResourceUtils
                .getString(StringRes.analytics_int_cb_details);
    }

    /**
     * Cancels a still-running loader before starting a new one, so only the latest task is live.
     * It passes number and uid as its two arguments.
     */
    private void loadDetails() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CallDetailLoaderTask(this);
        loadTask.execute(number, uid);
    }

    /**
     * Returns the host activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(LayoutRes.frg_cb_blocknumber_details, container,
                false);
        // The normal menu items are added only for type 1 numbers.
        if (callType == 1) {
            LogHelper
                    .log("CALL_BLOCKER",
                            3,
                            "Add action bar menu items as type = NATIONAL");
            addActionMenuItems();
        }
        contactInfoLayout = (RelativeLayout) rootView
                .findViewById(ViewIds.rlContactInfo);
        // The block checkboxes are only offered for national numeric senders on pre-KitKat devices
        if (callType == 1
                && !DeviceInfo.isKitKatOrLater() && PhoneNumbers
                .isNumeric(number)) {
            // Each box starts at its saved state and is disabled once checked. A number already
            // blocked cannot be unblocked here. Example: saved call true, saved SMS false gives a
            // checked, disabled call box and an unchecked, enabled SMS box.
            callCheckBox = (CheckBox) rootView.findViewById(ViewIds.cbCall);
            smsCheckBox = (CheckBox) rootView.findViewById(ViewIds.cbSMS);
            callCheckBox.setOnClickListener(this);
            smsCheckBox.setOnClickListener(this);
            callCheckBox.setChecked(savedCallBlocked);
            callCheckBox.setEnabled(!savedCallBlocked);
            smsCheckBox.setChecked(savedSmsBlocked);
            smsCheckBox.setEnabled(!savedSmsBlocked);
            contactInfoLayout.setVisibility(View.VISIBLE);
        } else {
            contactInfoLayout.setVisibility(View.GONE);
        }
        // Runs after the branch above, so the contact panel stays visible only when the branch
        // showed it and at least one saved flag is true.
        if (!savedSmsBlocked && !savedCallBlocked) {
            contactInfoLayout.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) rootView
                .findViewById(ViewIds.rvCallBlockList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Fixed size is declared, so adapter changes do not trigger a remeasure of the list
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                false));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Leaves selection mode and returns false instead of deferring to the base handling. Only when
     * not selecting does the base class decide.
     */
    @Override
    public boolean onBackPressed() {
        if (selectionMode) {
            exitSelectionMode();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Does nothing unless selection mode is on. It removes the four selection items (1, 2, 3, 5),
     * whether or not 2 and 3 were added, and restores the normal items and title.
     */
    final void exitSelectionMode() {
        if (selectionMode) {
            ((BaseActionBarActivity) getActivity()).removeMenuItem(2);
            ((BaseActionBarActivity) getActivity()).removeMenuItem(1);
            ((BaseActionBarActivity) getActivity())
                    .removeMenuItem(3);

            ((BaseActionBarActivity) getActivity())
                    .removeMenuItem(5);
            // Re-adds the normal items here for any callType, unlike onCreateView, which adds them
            // only for type 1.
            addActionMenuItems();
            ((BaseActionBarActivity) getActivity()).setTitle(title);
            // Clears the adapter's selection before the flag is reset, so the list and the menu
            // leave selection mode together.
            adapter.clearSelection();
            selectionMode = false;
        }
    }

    /**
     * Rebuilds the action bar for the current selection and titles it with the selected count.
     * Call it again when the count changes, because items 2 and 3 depend on that count. It does
     * not set selectionMode; startSelectionMode does.
     */
    final void enterSelectionMode() {
        ((BaseActionBarActivity) getActivity()).clearActionBar();
        ((BaseActionBarActivity) getActivity()).setTitle(""
                + adapter.getSelectedCount());

        ((BaseActionBarActivity) getActivity())
                .addMenuItem(new ActionMenuItem(1, null,
                        DrawableRes.ic_delete_white, false,
                        new ContactSearchWatcherHolder(this)));

        ((BaseActionBarActivity) getActivity())
                .addMenuItem(new ActionMenuItem(5, null,
                        DrawableRes.ic_move_white, false, new BrowserEventHandler(this)));
        // Items 2 and 3 appear only when exactly one row is selected. Items 1 and 5 appear for any
        // count.
        if (adapter.getSelectedCount() == 1) {
            ((BaseActionBarActivity) getActivity())
                    .addMenuItem(new ActionMenuItem(2, null,
                            DrawableRes.ic_content_copy_white, false,
                            new ReloadOnClickListener(this)));

            ((BaseActionBarActivity) getActivity())
                    .addMenuItem(new ActionMenuItem(3, null,
                            DrawableRes.ic_forward_white, false, new ShowUnknownClickListener(
                            this)));
        }
    }

    /**
     * Runs a message action on the selected rows: 0 deletes, 1 copies, 2 forwards and 3 moves to
     * the inbox. It returns without doing anything if the positions or the adapter items are null.
     */
    void performAction(final int id) {
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {
            List<Integer> selectedItemsPosition = adapter
                    .getSelectedPositions();
            if ((null == selectedItemsPosition)
                    || (null == adapter.items)) {
                return;
            }
            // Selection mode ends before the action runs. The positions were read just above, so
            // the action still uses them.
            exitSelectionMode();
            if (selectedItemsPosition != null) {
                // The first selected row is the one used for copy and forward. Delete and move
                // walk every selected position.
                HashMap<String, Object> selectedItemsMap = adapter.items
                        .get(selectedItemsPosition.get(0));
                if (null != selectedItemsMap) {
                    String messageText = null;
                    switch (id) {
                        case 0:
                            String gaDelete = getString(StringRes.analytics_cb_menu_delete);
                            GoogleAnalyticsTracker.getInstance().sendEvent(
                                    "Block Numbers",
                                    "Functionality", gaDelete, null);

                            LogHelper
                                    .log("CALL_BLOCKER",
                                            1,
                                            "selectedItemsPosition size :::::::::::: "
                                                    + selectedItemsPosition
                                                    .size()
                                                    + " ::::::::callDetailListAdapter.fillMapsList size :"
                                                    + adapter.items
                                                    .size());
                            if (adapter.items != null) {
                                // Walk backwards so removals do not shift the remaining positions
                                for (int i = selectedItemsPosition.size() - 1; i >= 0; i--) {
                                    int selectedItem = selectedItemsPosition.get(i);
                                    HashMap<String, Object> selectedItemsMapForDeletion = adapter.items
                                            .get(selectedItem);
                                    if (selectedItemsMapForDeletion != null) {
                                        // Each row map must carry TIMESTAMP and MESSAGE entries. A
                                        // missing one throws NullPointerException from toString.
                                        String timeStampToDelete = selectedItemsMapForDeletion
                                                .get("TIMESTAMP")
                                                .toString();
                                        boolean isDeleted = CallBlockerSdk
                                                .deleteSmsByTimestamp(timeStampToDelete);
                                        // The row is removed from the list and the adapter
                                        // notified only when the SDK reports the delete. A failed
                                        // delete leaves the row on screen.
                                        if (isDeleted) {
                                            AppBus.getInstance().post(
                                                    8, null);
                                        }
                                        LogHelper
                                                .log("CALL_BLOCKER",
                                                        1,
                                                        "FrgCBCallDetails selected sms timeStampToDelete= "
                                                                + timeStampToDelete
                                                                + " : "
                                                                + selectedItem
                                                                + " : "
                                                                + selectedItemsMapForDeletion
                                                                .get(
                                                                        "MESSAGE")
                                                                .toString());
                                        if (isDeleted) {
                                            LogHelper
                                                    .log("CALL_BLOCKER",
                                                            1,
                                                            "FrgCBCallDetails selected sms selectedItemsPosition.get(0)= "
                                                                    + selectedItem
                                                                    + " isRemoved="
                                                                    + adapter.items
                                                                    .remove(selectedItem));
                                            adapter.notifyItemRemoved(selectedItem);
                                        }
                                    }
                                }
                            }
                            break;
                        case 1:
                            String gaCopy = getString(StringRes.analytics_cb_menu_copy);
                            GoogleAnalyticsTracker.getInstance().sendEvent(
                                    "Block Numbers",
                                    "Functionality", gaCopy, null);
                            messageText = selectedItemsMap
                                    .get("MESSAGE")
                                    .toString();
                            LogHelper.log("CALL_BLOCKER",
                                    3,
                                    "FrgCBCallDetails selected sms copyText= "
                                            + messageText);
                            // Copies with the application context, so the copy does not depend on
                            // the fragment still being attached.
                            SystemSettingsHelper.copyToClipboard(
                                    ApplicationManager.getAppContext(),
                                    messageText);
                            break;
                        case 2:
                            String gaFrwd = getString(StringRes.analytics_cb_menu_frwd);
                            GoogleAnalyticsTracker.getInstance().sendEvent(
                                    "Block Numbers",
                                    "Functionality", gaFrwd, null);
                            messageText = selectedItemsMap
                                    .get("MESSAGE")
                                    .toString();
                            LogHelper.log("CALL_BLOCKER",
                                    3,
                                    "FrgCBCallDetails selected sms messageText= "
                                            + messageText);
                            // Uses the first selected row only, even when several are selected.
                            forwardSms(messageText);
                            break;

                        case 3:
                            String gaToInbox = getString(StringRes.ga_cb_menu_move_to_inbox);
                            GoogleAnalyticsTracker.getInstance().sendEvent(
                                    "Block Numbers",
                                    "Functionality", gaToInbox, null);
                            LogHelper
                                    .log("CALL_BLOCKER",
                                            1,
                                            "move to inbox : selectedItemsPosition size :::::::::::: "
                                                    + selectedItemsPosition
                                                    .size()
                                                    + " ::::::::callDetailListAdapter.fillMapsList size :"
                                                    + adapter.items
                                                    .size());
                            // Walks backwards for the same reason as the delete loop. With
                            // positions [1, 3] in ascending order, row 3 goes first and row 1
                            // keeps its index.
                            if (adapter.items != null) {
                                for (int i = selectedItemsPosition.size() - 1; i >= 0; i--) {
                                    int selectedItem = selectedItemsPosition.get(i);

                                    HashMap<String, Object> selectedItemsMapForDeletion = adapter.items
                                            .get(selectedItem);
                                    if (selectedItemsMapForDeletion != null) {
                                        String messageTextOnBlock = selectedItemsMapForDeletion
                                                .get("MESSAGE")
                                                .toString();
                                        // The timestamp must parse as a long, or Long.valueOf
                                        // throws NumberFormatException. PHONE_NUMBER must also be
                                        // present in the row.
                                        long timeStampOnBlock = Long
                                                .valueOf(selectedItemsMapForDeletion
                                                        .get("TIMESTAMP").toString());

                                        String phoneNumber = selectedItemsMapForDeletion
                                                .get("PHONE_NUMBER")
                                                .toString();
                                        SmsContent content = new SmsContent();
                                        content.setBody(messageTextOnBlock);
                                        content.setAddress(phoneNumber);
                                        content.setDate(timeStampOnBlock);
                                        // Restores the message to the inbox first. The blocked
                                        // copy is deleted and the row removed only if the restore
                                        // succeeds. If the restore works but the delete fails, the
                                        // row is still removed from the list, and no bus event 8
                                        // is posted.
                                        boolean isDeleted = CallBlockerSdk
                                                .restoreSms(content);
                                        if (isDeleted) {
                                            boolean isSmsDeleted = CallBlockerSdk
                                                    .deleteSmsByTimestamp(selectedItemsMapForDeletion
                                                            .get("TIMESTAMP").toString());
                                            if (isSmsDeleted) {
                                                AppBus.getInstance().post(
                                                        8, null);
                                            }
                                            LogHelper
                                                    .log("CALL_BLOCKER",
                                                            1,
                                                            "FrgCBCallDetails selected sms selectedItemsPosition.get(0)= "
                                                                    + selectedItem
                                                                    + " isRemoved="
                                                                    + adapter.items
                                                                    .remove(selectedItem));
                                            adapter.notifyItemRemoved(selectedItem);
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }

        }
    }

    /**
     * Sets the flag only. The menu is rebuilt separately by enterSelectionMode.
     */
    final void startSelectionMode() {
        selectionMode = true;
    }

    /**
     * Called from onCreateView for type 1 numbers and from exitSelectionMode for any type.
     */
    private void addActionMenuItems() {

        ((BaseActionBarActivity) getActivity())
                .addMenuItem(new ActionMenuItem(0,
                        getString(StringRes.lbl_cb_clear_conversation),
                        0, true, new ClearConversationsListener(this)));

        // The call option (id 4) is only offered for numeric, type 1 numbers that are not
        // international. Clear conversation (id 0) is always offered.
        if (PhoneNumbers.isNumeric(number)
                && (callType == 1)
                && !CallBlockerSdk.isInternationalNumber(number)) {
            ((BaseActionBarActivity) getActivity())
                    .addMenuItem(new ActionMenuItem(4,
                            ResourceUtils.getString(StringRes.cb_action_call),
                            0, true, new CallOptionClickListener(
                            this)));
        }
    }


    /**
     * Builds the forward intent from the application context. When no intent comes back it only
     * logs and starts nothing.
     */
    private void forwardSms(String messageText) {
        Intent mIntent = UiUtils
                .getForwardMessageIntent2(
                        ApplicationManager.getAppContext(),
                        messageText, true);
        if (mIntent != null) {
            startActivity(mIntent);
        } else {
            LogHelper.log("CALL_BLOCKER", 1, "null intent found");
        }
    }

}
