/*
 * Shows the blocked numbers in a RecyclerView driven by a CardController, which is created once
 * per fragment and filled by a BlockCallListLoaderTask started in onCreate. Tapping a row's close
 * button stores the row index in selectedPosition and opens a removal dialog. When that dialog's
 * positive button is pressed, onPositiveClick reads the same index back, clears the stored history
 * through CallBlockerSdk and removes the matching entries from adapter.items. It then refreshes
 * the empty-list view and may start an add-contact screen. Display-name, contact-image and
 * log-check helpers are exposed at package level, and the image cache exists only after
 * onCreateView.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.blockdialog.RemoveBlockedNumberDialog;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.callblockui.ui.viewholders.ImageTextHolder;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.BlockerSettings;

import java.util.Iterator;

/**
 * Lists the blocked national numbers and lets the user remove entries or add new ones.
 *
 */
public class NationalCallListFragment extends SettingsFragment implements View.OnClickListener,
        MenuActionHandler,
        ButtonListener, ResultListener {

    private RecyclerView recyclerView;
    private View blankView;
    private TextView emptyMessageView;
    /**
     * Index into adapter.items, written by onClick and read later by onPositiveClick, so both must
     * refer to the same list state.
     */
    private int selectedPosition;
    private PhotoCache drawableCache;

    /**
     * Package-private and created in onCreate, so it survives view destruction and is reattached
     * to each new RecyclerView in onCreateView.
     */
    CardController adapter;
    /**
     * Kept so that a new load can cancel the one still running before it starts.
     */
    private BlockCallListLoaderTask loadTask;

    /**
     * onPositiveClick compares dialogs to this field by reference to tell whether the callback
     * belongs to the removal dialog.
     */
    private BaseDialogFragment confirmDialog;

    /**
     * Default constructor.
     */
    public NationalCallListFragment() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        // The adapter is built before loadBlockList, so it already exists when the load starts and
        // when onCreateView attaches it.
        super.onCreate(bundle);
        adapter = new CardController(this);
        loadBlockList();
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(),
                1004);
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(),
                1001);
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(),
                1002);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BaseActionBarActivity) getActivity())
                .setTitle(ResourceUtils.getString(StringRes.lbl_block_numbers));

        // Re-added on every view creation because the title and menu belong to the host activity,
        // not to this fragment's view.
        addAddMenuItem();
    }

    private void addAddMenuItem() {
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();

        // Item id 1 is the same id that onActionSelected checks to open the add-number screen.
        activity.addMenuItem(new ActionMenuItem(1, null, DrawableIds.ic_add_white, false,
                this));
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btnClose) {
            // Without call-block permission, the permission screen is shown and no dialog is
            // built.
            if (!CallBlockManager.isCallBlockDialogAllowed()) {
                PermissionUtil.showPermissionScreen();

            } else {
                // The row's holder is carried in the button's tag, and its position picks the
                // entry in adapter.items.
                ImageTextHolder holder = (ImageTextHolder) view.getTag();
                selectedPosition = holder.getPosition();

                BlockerSettings item = adapter.items.get(selectedPosition);
                String lblName = item.getTitle();
                // A null lookup key means the title is not a saved contact's number; this decides
                // below whether adding a contact is offered.
                String contactId = ContactManager.getLookupKeyByNumber(
                        ApplicationManager.getAppContext(), lblName);
                confirmDialog = new RemoveBlockedNumberDialog();
                confirmDialog.setTitle(StringRes.lbl_cb_dlg_remove_number_heading);
                // A disabled entry gets the plain sub-heading and an enabled entry gets the other
                // message.
                if (!item.isEnabled()) {
                    ((RemoveBlockedNumberDialog) confirmDialog)
                            .setDescriptionRes(StringRes.lbl_cb_dlg_remove_number_sub_heading);
                } else {
                    ((RemoveBlockedNumberDialog) confirmDialog)
                            .setDescriptionRes(StringRes.msg_dlg_remove_international_entry);
                }
                // The positive button routes back to this fragment's onPositiveClick. The negative
                // button has no listener, so it only closes the dialog.
                confirmDialog.setPositiveButton(StringRes.lbl_cb_btn_remove, this);
                confirmDialog.setNegativeButton(StringRes.lbl_cb_btn_cancel, null);

                /**
                 * If the number is not linked to a contact, offer the option to add it to the
                 * contacts as well.
                 */
                if (contactId == null) {
                    // The add-contact option also needs isNumeric to pass, the same test applied
                    // before the add-contact intent is started.
                    if (PhoneNumbers.isNumeric(lblName)) {
                        ((RemoveBlockedNumberDialog) confirmDialog).setShowAddContact(true);
                    }
                }

                openScreen(confirmDialog, null);
            }
        }
    }

    /**
     * Null or empty input does nothing. For a contact, every number of that contact gets two
     * removeAllHistory calls, with 501 and 504, and then the SMS history of those numbers is deleted.
     * Otherwise the given string is used as both arguments.
     */
    private void deleteHistory(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.equals("")) {
            String[] contacts = ContactManager.getPhoneNumbers(
                    ApplicationManager.getAppContext(), phoneNumber);

            if (contacts != null && contacts.length > 0) {
                for (String number : contacts) {
                    // In both branches the first argument is the string passed in; only the second
                    // argument changes between each contact number and the string itself.
                    CallBlockerSdk.removeAllHistory(phoneNumber, number,
                            501);
                    CallBlockerSdk.removeAllHistory(phoneNumber, number,
                            504);
                }
                CallBlockerSdk.deleteSmsHistory(contacts);
            } else {
                CallBlockerSdk.removeAllHistory(phoneNumber, phoneNumber,
                        501);
                CallBlockerSdk.removeAllHistory(phoneNumber, phoneNumber,
                        504);
                CallBlockerSdk.deleteSms(phoneNumber);
            }
        }
    }

    private void loadBlockList() {
        LogHelper.log("CALL_BLOCKER", Log.DEBUG,
                "FrgCBNationalCallList : loadBlockCallList enters :");
        // cancel(true) stops the earlier task so that only the newest load is left running.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BlockCallListLoaderTask(this);
        loadTask.execute();
    }

    private void notifyAdapterChanged() {
        // The null check keeps onResume safe even though onCreate normally sets the adapter first.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment dialogFragment) {
        boolean handled = false;
        // Dialogs other than confirmDialog leave handled false, so the caller sees the click as
        // unhandled.
        if (dialogFragment == confirmDialog) {
            handled = true;
            if (!CallBlockManager.isCallBlockDialogAllowed()) {
                PermissionUtil.showPermissionScreen();
            } else {
                // Looks the entry up again by the index saved in onClick, which assumes the list
                // has not been reordered since.
                BlockerSettings item = adapter.items.get(selectedPosition);
                String title = item.getTitle();
                String contactUid = ContactManager.getLookupKeyByNumber(
                        ApplicationManager.getAppContext(), title);
                LogHelper.log("CALL_BLOCKER", 1,
                        "contact uid  :" + contactUid + " : " + title);
                if (contactUid != null) {
                    /*
                     * Remove all the numbers of the contact, not just the selected entry.
                     */
                    deleteHistory(contactUid);
                    // For a contact, every row whose number resolves to the same lookup key is
                    // removed, not only the tapped one.
                    removeNumberFromAdapter(contactUid);
                } else {
                    // remove this entry first
                    deleteHistory(title);
                    // A single row is removed by object and then announced by position, so the
                    // RecyclerView can animate just that row.
                    adapter.items.remove(item);
                    adapter.notifyItemRemoved(selectedPosition);
                }

                String event = getString(StringRes.analytics_cb_unblock_number);
                GoogleAnalyticsTracker.getInstance().sendEvent(
                        "Block Numbers",
                        "Functionality", event, null);

                // Runs after either removal path, so the blank view appears once the last entry is
                // gone.
                updateEmptyView();
                if (((RemoveBlockedNumberDialog) dialogFragment)
                        .getAddContact()) {
                    // The blank and numeric checks are run again here because the add-contact flag
                    // comes from the dialog, not from the title.
                    if (!StringUtils.isBlank(title)) {
                        if (PhoneNumbers.isNumeric(title)) {
                            LogHelper
                                    .log("CALL_BLOCKER",
                                            1,
                                            " FrgCBNationalCallList: unknown number restored so start add intent");
                            Intent intent = UiUtils
                                    .getAddContactIntent(title, true);
                            if (intent != null) {
                                // If starting the activity throws, the error is logged and
                                // swallowed, and the removal already done stays in place.
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    LogHelper
                                            .log("CALL_BLOCKER",
                                                    1,
                                                    " FrgCBNationalCallList: failed to open screen");
                                }
                            }
                        }
                    }
                }
            }
        }
        return handled;

    }

    /**
     * Does one contact lookup per entry and removes through the iterator, which avoids
     * ConcurrentModificationException. For example, with rows A (key K), B (no contact) and C (key
     * K) and a baseNumber of K, A and C are removed and B stays. A full notifyDataSetChanged is
     * used because several scattered positions may be gone.
     */
    private void removeNumberFromAdapter(String baseNumber)
    {
        if (adapter != null && adapter.items != null) {
            Iterator<BlockerSettings> iterator = adapter.items.iterator();
            if(iterator!= null) {
                while (iterator.hasNext()) {
                    BlockerSettings entry = iterator.next();
                    String phNum = entry.getTitle();
                    String uid = ContactManager.getLookupKeyByNumber(
                            ApplicationManager.getAppContext(), phNum);
                    if(uid != null){
                        if(uid.equals(baseNumber)){
                            LogHelper.log("BACKUP", 1, "checkAndDelete : delete entry :");
                            iterator.remove();

                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            else {
                LogHelper.log("BACKUP", 1, "checkAndDelete :null iterator");
            }
        }


    }

    /** {@inheritDoc} */
    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment dialogFragment) {
        // Always returns false, so the negative click is left to the dialog's default handling.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view,
            SettingsItem item, SettingViewHolder holder) {
        // do nothing
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the rows when the fragment returns, for example after the add-number screen
        // closes. It also cancels notification 1001 again.
        notifyAdapterChanged();
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                1001);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.frg_cb_callblocklist, container, false);
        recyclerView = (RecyclerView) root.findViewById(ResourceIds.rvCallBlockList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells the RecyclerView that adapter changes will not resize the list
        // view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        // A fresh cache is made for each view creation, so images cached under an earlier view are
        // dropped.
        drawableCache = new PhotoCache();

        // Initialize the views to be modified
        blankView = root.findViewById(ResourceIds.viewBlank);
        emptyMessageView = (TextView) root.findViewById(ResourceIds.tvEmptyListMsg);
        emptyMessageView.setText(getString(StringRes.msg_empty_list));

        // Called here as well because the load may have finished before the view existed, when
        // updateEmptyView could not reach blankView.
        updateEmptyView();

        return root;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets destroyed views be collected, and it also makes
        // updateEmptyView a no-op until the next onCreateView.
        recyclerView = null;
        blankView = null;
        emptyMessageView = null;
    }

    final void updateEmptyView() {
        // Does nothing without items or without a view. An empty list shows blankView and any
        // other size hides it.
        if (adapter.items != null && blankView != null) {
            if (adapter.items.size() > 0)
            {
                blankView.setVisibility(View.GONE);
            } else {
                blankView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The activity is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added. The current activity is then finished if the fragment is still attached.
     */
    final void launchAddScreenIfEmpty() {
        if (adapter.items != null
                && adapter.items.size() <= 0) {
            Intent breachLog = new Intent(ApplicationManager.getAppContext(),
                    BaseActionBarActivity.class);
            breachLog.putExtra("EXTRA_FRAGMENT_NAME", AddNumberFragment.class.getName());
            breachLog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ApplicationManager.getAppContext().startActivity(breachLog);

            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Returns false when the contact lookup throws SecurityException. For a contact, the result is
     * true if any of its numbers has a nonzero latest time; it is false for a blank number or a
     * contact with no numbers. For any other number, a time of 0 gives false, and any other time
     * gives true.
     */
    boolean isNumberLogged(String number) {
        LogHelper.log("CALL_BLOCKER", Log.DEBUG,
                "FrgNationallist : isLogAdded enters ");
        // Starts as true; each path below sets it to false explicitly where its check fails.
        boolean isAdsed = true;
        boolean isContactAvailable;
        try {
            isContactAvailable = ContactManager.hasContact(
                    ApplicationManager
                            .getAppContext(), number);
        } catch (SecurityException ex) {
            return false;
        }
        if (isContactAvailable) {
            if (StringUtils.isBlank(number)) {
                isAdsed = false;
            } else {
                String[] contacts = ContactManager.getPhoneNumbers(
                        ApplicationManager
                                .getAppContext(), number);

                if (contacts != null && contacts.length > 0) {
                    isAdsed = false;
                    // Stops at the first nonzero time. For example, numbers with times 0 and 1234
                    // give true after the second check.
                    for (String phoneNumber : contacts) {
                        long latestTime = CallBlockerSdk.getLatestTime(phoneNumber);
                        if (0 != latestTime) {
                            isAdsed = true;
                            break;
                        }
                    }
                } else {
                    isAdsed = false;
                }
            }
        } else {
            if (0 == CallBlockerSdk.getLatestTime(number)) {
                isAdsed = false;
            }
        }
        LogHelper.log("CALL_BLOCKER", Log.DEBUG, "FrgNationallist : isLogAdded  :"
                + isAdsed);
        return isAdsed;
    }

    /**
     * Tries the lookup key first, then the phone number, and then falls back to the unknown label.
     * For example, a null uid and a number with no contact name give the lbl_cb_unknown string.
     */
    String resolveDisplayName(String uid, String phoneNumber) {
        String displayName = "";
        if (uid != null && !uid.equals("")) {
            displayName = ContactManager.getDisplayName(ApplicationManager.getAppContext(),
                    uid);
        }

        if (displayName == null || displayName.equals("")) {
            if (phoneNumber != null && !phoneNumber.equals("")) {
                displayName = ContactManager.getDisplayNameByNumber(
                        ApplicationManager.getAppContext(), phoneNumber);
            }
            if (displayName == null || displayName.equals("")) {
                displayName = ResourceUtils.getString(StringRes.lbl_cb_unknown);
            }
        }

        return displayName;
    }

    Drawable getContactImage(String uid) {
        Drawable bitmap = null;
        // A null uid returns null without consulting the cache.
        if (uid != null) {
            bitmap = drawableCache.get(uid);
        }

        return bitmap;
    }

    void cacheContactImage(String photoUri, Drawable bitmap, ImageView view) {
        // Stores the image keyed by photoUri, the same String key type that getContactImage reads
        // with a uid.
        drawableCache.put(photoUri, bitmap);
    }

    /** {@inheritDoc} */
    @Override
    public String getAnalyticsName() {
        // The national-call label is appended directly after "Block Numbers" to form the screen
        // name.
        return "Block Numbers"
                + ResourceUtils.getString(StringRes.analytics_cb_national_call);
    }

    /** {@inheritDoc} */
    public boolean onSettingsClicked() {
        Intent settings = new Intent(getActivity(), ScrCbSettings.class);
        // CLEAR_TOP brings back an existing settings activity and clears anything above it,
        // instead of stacking a second copy.
        settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settings);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onActionSelected(ActionMenuItem menuItem) {
        // Uses the activity context, so no new-task flag is needed. Unlike launchAddScreenIfEmpty,
        // the current screen stays open.
        if (menuItem.getItemId() == 1) {
            LogHelper.log("CALL_BLOCKER", 1,
                    "Call block setting : add button clicked ... : ");
            Intent breachLog = new Intent(getActivity(), BaseActionBarActivity.class);
            breachLog.putExtra("EXTRA_FRAGMENT_NAME", AddNumberFragment.class.getName());
            startActivity(breachLog);
        }
    }

    /**
     * This ResultListener callback does nothing here.
     */
    @Override
    public void onActionSelected(TaskResult taskResult) {}

    /**
     * This ResultListener callback also does nothing here.
     */
    @Override
    public void onAsyncTaskStarted(TaskResult taskResult) {}
}
