/*
 * Lets the user pick contacts and some of each contact's phone numbers, then hands the picks back
 * to the calling activity. onCreate2 reads the selection limits from the host activity's intent,
 * builds the ItemListAdapter and starts a ContactLoadTask. onListItemClicked handles taps on name
 * rows (view type 0) and number rows (view type 1): it flips the per-row selected flags and each
 * contact's order count, then calls updateEntry to bring the static selectedEntries list in line.
 * Contacts are matched by getPhotoUrl compared ignoring case, and the same string is the key for
 * adapter lookups. The add button turns the selection into QhContact results under
 * "KEY_CONTACT_LIST" and finishes with RESULT_OK.
 */
package com.bratavio.platform.contactsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.BaseItemViewHolder;
import com.bratavio.platform.settings.CheckBoxItemViewHolder;
import com.bratavio.platform.settings.ContactItem;
import com.bratavio.platform.settings.ContactItemViewHolder;
import com.bratavio.platform.settings.ContactSettingItem;
import com.bratavio.platform.settings.ItemListAdapter;
import com.bratavio.platform.settings.SettingItem;
import com.bratavio.platform.settings.SettingsItemClickListener;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

public class AddFromContactsFragment extends BaseFragment implements View.OnClickListener, SettingsItemClickListener
{
    /**
     * Holds both contact name rows and their phone number rows in one list. Rows that belong
     * together are found with findItemsByKey.
     */
    ItemListAdapter adapter;
    /**
     * The one load in flight. loadContacts and onBackPressed cancel it before it is replaced or
     * abandoned.
     */
    ContactLoadTask loadTask;
    /**
     * Static, so every instance shares it, and onCreate2 replaces it. Each element is a contact
     * header whose order is its count of selected numbers. updateEntry adds a contact only when no
     * element has the same photo url key, so each key appears at most once.
     */
    static ArrayList<ContactItem> selectedEntries;
    /**
     * Drawable cache keyed by url. loadImage fills it and getDrawable reads it.
     */
    private DrawableCache entryBuilder;
    /**
     * Caps how many contacts can be selected. It comes from the KEY_MAX_ALLOWED_SELECTION extra
     * and is -1 when that extra is absent.
     */
    private int maxAllowedSelection;
    /**
     * Caps how many numbers per contact can be selected. Static, and 2 unless the intent gives
     * KEY_MAX_ALLOWED_SUB_CONTACTS.
     */
    static int maxSubContacts;

    private RecyclerView recyclerView;
    private Button addButton;
    private View emptyView;
    EditText searchEditText;

    /**
     * String array from the KEY_CONTACT_LIST extra. Intent.getStringArrayExtra returns null when
     * the extra is missing.
     */
    static String[] preselectedContacts;

    @Override
    public String getAnalyticsName()
    {
        return "Add From Contacts Screen";
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        ((BaseActionBarActivity)activity).setTitle(getString(StringRes.title_contact_list));
    }

    @Override
    public void onCreate2(Bundle savedInstanceState)
    {
        super.onCreate2(savedInstanceState);
        // Every limit is read from the host activity's intent, so the fragment assumes it is
        // attached when onCreate2 runs.
        maxAllowedSelection = getActivity().getIntent().getIntExtra("KEY_MAX_ALLOWED_SELECTION", -1);
        maxSubContacts = getActivity().getIntent().getIntExtra("KEY_MAX_ALLOWED_SUB_CONTACTS", 2);
        preselectedContacts = getActivity().getIntent().getStringArrayExtra("KEY_CONTACT_LIST");
        adapter = new ItemListAdapter(this);
        adapter.setItemClickListener(this);
        // A fresh list here clears any selection left in the static field by an earlier instance.
        selectedEntries = new ArrayList<ContactItem>();
        entryBuilder = new DrawableCache();
        // Loading starts before onCreateView has run, which is why updateEmptyView tolerates null
        // views.
        loadContacts();
    }

    private void loadContacts()
    {
        // Cancelling the previous task first means only one task keeps feeding the adapter.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
        loadTask = new ContactLoadTask(this);
        // executeParallel runs the task on the thread-pool executor rather than the serial queue,
        // so other AsyncTasks cannot hold it up.
        AsyncTaskCompat.executeParallel(loadTask, new Void[0]);
    }

    @Override
    public Context getContext()
    {
        // Returns the host activity, or null once the fragment is detached.
        return getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup containers, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, containers, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(LayoutRes.frg_contact_list, containers, false);
        addButton = (Button) view.findViewById(ViewIds.btnAdd);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.lstContacts);
        emptyView = view.findViewById(ViewIds.viewBlank);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Must run after addButton is assigned above, or it throws NullPointerException. It sets
        // the initial enabled state from the current selection.
        updateAddButton();

        ImageView searchButton = (ImageView) view.findViewById(ViewIds.ivSearchContacts);
        searchButton.setOnClickListener(this);

        searchEditText = (EditText) view.findViewById(ViewIds.actvSearchContacts);
        searchEditText.setHint(StringRes.search_contact_hint);

        // The watcher gets the fragment itself, not the EditText.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Views are dropped so they can be collected while the fragment instance lives on.
        // updateEmptyView checks for these nulls.
        addButton = null;
        recyclerView = null;
        emptyView = null;
        searchEditText = null;
    }

    void notifyEntryChanged(final SettingItem entry)
    {
        // Appends the row to the end of the adapter.
        adapter.addItem(entry);
    }

    private void notifyEntryCountChanged(final SettingItem entry, final int count)
    {
        // Inserts the row at index count. The expand path of onListItemClicked uses this to place
        // number rows directly under their header.
        adapter.insertItem(entry, count);
    }

    final void updateEmptyView()
    {
        // Returns without doing anything before onCreateView or after onDestroyView, when the load
        // task may still be reporting.
        if (addButton == null || emptyView == null)
        {
            return;
        }

        // An empty list shows the blank view and hides the add button, so there is nothing to
        // confirm.
        if (adapter.getItems().size() <= 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == ViewIds.ivSearchContacts)
        {
            // Focus goes to the field before showSoftInput, because the input method opens only
            // for the focused view.
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        else if (view.getId() == ViewIds.btnAdd)
        {
            // updateAddButton attaches this listener only while the list is non-empty. An empty
            // list still ends in RESULT_CANCELED below.
            if (selectedEntries != null && selectedEntries.size() != 0)
            {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                ArrayList<QhContact> contacts = new ArrayList<QhContact>();

                for (ContactItem element : selectedEntries)
                {
                    ArrayList<IPhoneNumber> phnNumbers = new ArrayList<IPhoneNumber>();
                    int count = 0;
                    // Only number rows that are still selected become numbers of the returned
                    // contact. Deselected ones are dropped.
                    for (ContactSettingItem items : ((ContactItem) element).getItems())
                    {
                        if (items.isSelected())
                        {
                            // The number row's display name is used as the phone number string.
                            phnNumbers.add(new QhPhoneNumber(items.getDisplayName()));
                            count++;
                        }
                    }

                    IPhoneNumber[] phnNumbersArray = new IPhoneNumber[phnNumbers.size()];
                    // Passing a correctly sized array lets toArray fill it in place rather than
                    // allocate a new one.
                    phnNumbersArray = phnNumbers.toArray(phnNumbersArray);
                    QhContact contact;
                    // Each result is built from the header's photo url, name and the filtered
                    // numbers. A contact with no selected numbers still yields a QhContact with an
                    // empty array.
                    contact = new QhContact(((ContactItem) element).getPhotoUrl(), ((ContactItem) element).getName(), phnNumbersArray);
                    contacts.add(contact);
                }

                // The result uses the same key the intent's string array came in under, but here
                // it carries a parcelable list of QhContact.
                bundle.putParcelableArrayList("KEY_CONTACT_LIST", contacts);
                data.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
            else
            {
                // Finishing with nothing selected reports a cancel with no data.
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {

        if (loadTask != null)
        {
            LogHelper.log("GENERAL", 1, "Cancelling the task");
            // Cancels with interruption so a running load stops feeding a fragment that is going
            // away.
            loadTask.cancel(true);
        }
        // The cancel result is set before the base class handles the back press.
        getActivity().setResult(Activity.RESULT_CANCELED, null);

        return super.onBackPressed();
    }

    /**
     * Takes a ContactItem and matches it by photo url ignoring case. Any other row type throws
     * ClassCastException, and a null url throws NullPointerException.
     */
    private boolean containsEntry(final SettingItem entry)
    {
        if ((selectedEntries == null))
        {
            return false;
        }

        for (SettingItem temp : selectedEntries)
        {
            if (((ContactItem) entry).getPhotoUrl().equalsIgnoreCase(((ContactItem) temp).getPhotoUrl()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first element whose photo url matches, ignoring case.
     */
    private void removeFromSelection(final SettingItem entry)
    {
        if ((selectedEntries == null))
        {
            return;
        }

        for (SettingItem temp : selectedEntries)
        {
            if (((ContactItem) entry).getPhotoUrl().equalsIgnoreCase(((ContactItem) temp).getPhotoUrl()))
            {
                synchronized (this)
                {
                    LogHelper.log("GENERAL", 1, "removeFromSelection : name: " + ((ContactItem) entry).getName() + ", removed ? "
                            + selectedEntries.remove(temp));
                }
                // The break is required: going on with the for-each after remove would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Callers pass the photo url key, not a name. Returns the adapter's header row stored under
     * that key.
     */
    private ContactItem getContactByName(String name)
    {
        return adapter.findHeaderByKey(name);
    }

    /**
     * Keeps selectedEntries in step with a contact's selected-number count. With count 0 or less
     * the matching contact is removed, together with its number rows in the adapter. A positive
     * count updates the contact's order in place, and an unknown key with a positive count adds
     * expandedEntry. Example: the first number picked for a new contact gives count 1, no match,
     * so the header is added.
     */
    private void updateEntry(String key, int count, ContactItem expandedEntry)
    {
        if (selectedEntries == null)
        {
            return;
        }

        boolean mFound = false;
        int i = 0;
        for (SettingItem entry : selectedEntries)
        {
            if (key.equalsIgnoreCase(((ContactItem) entry).getPhotoUrl()))
            {
                LogHelper.log("GENERAL", 1, "update entry : name: " + ((ContactItem) entry).getPhotoUrl() + ", count = " + count);
                if (count <= 0)
                {
                    synchronized (this)
                    {
                        // removeFromSelection changes selectedEntries while this loop is iterating
                        // it. The break after this block stops iteration before a
                        // ConcurrentModificationException can occur.
                        removeFromSelection(entry);
                        ArrayList<SettingItem> relatedItems = adapter.findItemsByKey(key);
                        for (SettingItem item : relatedItems)
                        {
                            if (item instanceof ContactSettingItem)
                            {
                                int pos = adapter.indexOf(item);
                                if (pos >= 0)
                                {
                                    // Number rows are removed from the list, so the contact
                                    // collapses back to its header alone.
                                    adapter.removeItem(pos);
                                    LogHelper.log("GENERAL", 1, "update entry : removed number at position: " + pos);
                                }
                                else
                                {
                                    LogHelper.log("GENERAL", 1, "update entry : cant not remove numbers from list");
                                }
                            }
                            else
                            {
                                int posi = adapter.indexOf(item);
                                // The header is kept but reset to hidden, unselected and order 0,
                                // which makes the next tap on it take the expand path again.
                                item.visible = false;
                                item.selected = false;
                                ((ContactItem) item).setOrder(0);
                                adapter.setItem(item, posi);
                            }
                        }
                        LogHelper.log("GENERAL", 1, "update entry : removing entry , size : " + selectedEntries.size());
                    }
                    mFound = true;
                    break;
                }
                else
                {
                    synchronized (this)
                    {
                        ((ContactItem) entry).setOrder(count);
                        // Writes the same object back at index i. i counts the elements passed
                        // before the match.
                        selectedEntries.set(i, (ContactItem) entry);
                        mFound = true;
                        LogHelper.log("GENERAL", 1, "update entry : updating entry size : " + selectedEntries.size());
                    }
                    break;
                }
            }
            i++;
        }

        // Only a positive count may create a new entry, so a deselect for an unknown contact is
        // ignored.
        if ((mFound == false) && (count > 0))
        {
            synchronized (this)
            {
                selectedEntries.add(expandedEntry);
                LogHelper.log("GENERAL", 1, "update entry : adding entry size : " + selectedEntries.size());
            }
        }
    }

    /**
     * The row's view type chooses the branch: 0 is a contact name header and 1 is a phone number
     * row. Each branch ends by pushing the contact's new count through updateEntry.
     */
    @Override
    public void onListItemClicked(final ItemListAdapter listAdapter, final int position, final View view, final SettingItem item, BaseItemViewHolder holder)
    {
        LogHelper.log("GENERAL", 1, "onListItemClicked :  selectedEntries Size : " + selectedEntries.size() + ", max allowed: "
                + maxAllowedSelection);
        // contact name row
        if (0 == item.getViewType())
        {
            int count = 0;
            ContactItem mItem = (ContactItem) item;
            ContactItemViewHolder vHolder = (ContactItemViewHolder) holder;
            // The new state is the inverse of what the checkbox shows now. The click has not
            // flipped it yet.
            boolean newChecked = !(vHolder.checkBox.isChecked());
            LogHelper.log("GENERAL", 1,
                    "onListItemClicked : TYPE_NAME : Entry for : name: " + ((ContactItem) item).getName() + " onListItemClicked : TYPE_NAME: expanded :  "
                            + mItem.isEnabled());
            count = ((ContactItem) item).getOrder();
            LogHelper.log("GENERAL", 1, "onListItemClicked : 1 TYPE_NAME: newChecked :  " + newChecked + ", count " + count);

            // An enabled header already has its number rows in the adapter. A disabled one still
            // has to insert them.
            if (mItem.isEnabled())
            {
                if (!newChecked)
                {
                    {
                        // Unchecking a header clears every related row and sets the counts to 0.
                        // updateEntry then sees count 0, drops the contact from selectedEntries
                        // and removes its number rows.
                        mItem.setChecked(false);
                        vHolder.checkBox.setChecked(false);
                        ArrayList<SettingItem> relatedItems = adapter.findItemsByKey(mItem.getPhotoUrl());
                        LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NAME: initial count " + mItem.getOrder());
                        for (SettingItem item1 : relatedItems)
                        {

                            int posi = adapter.getItems().indexOf(item1);
                            item1.selected = false;
                            ((ContactItem) mItem).setOrder(0);
                            LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NAME:  count " + 0);
                            if (item1 instanceof ContactItem)
                            {
                                ((ContactItem) item1).setOrder(0);
                                ((ContactItem) item1).selected = false;
                            }
                            else
                            {
                                ((ContactSettingItem) item1).getAvatar().setOrder(0);
                                ((ContactSettingItem) item1).getAvatar().selected = false;
                                item1.selected = false;
                            }
                            // This runs once per related row. After the first call has removed the
                            // contact, later calls find no match and, with count 0, change
                            // nothing.
                            updateEntry(mItem.getPhotoUrl(), mItem.getOrder(), getContactByName(mItem.getPhotoUrl()));
                        }
                    }
                }
                else
                {
                    // A contact re-checked while expanded counts against the contact cap. Hitting
                    // the cap only shows a toast and leaves the rows unchanged.
                    if (selectedEntries.size() >= maxAllowedSelection)
                    {
                        UiUtils.makeToast(String.format(getString(StringRes.toast_msg_contact_max_limit_reached), maxAllowedSelection), 0);
                    }
                    else
                    {
                        int recordCount = 0;
                        ArrayList<SettingItem> relatedItems = adapter.findItemsByKey(mItem.getPhotoUrl());
                        for (SettingItem item1 : relatedItems)
                        {
                            int posi = adapter.getItems().indexOf(item1);
                            LogHelper.log("GENERAL", 1, "onListItemClicked : 0 TYPE_NAME: for entry : count " + count);
                            // The count is the header's order plus one, capped at maxSubContacts.
                            // Starting from order 0 with a cap of 2 and three number rows, the
                            // orders run 1, 2, 2.
                            if (((ContactItem) item).getOrder() + 1 >= maxSubContacts)
                            {
                                count = maxSubContacts;
                                LogHelper.log("GENERAL", 1, "onListItemClicked : 3 TYPE_NAME:  count " + count);
                            }
                            else
                            {
                                count = ((ContactItem) item).getOrder() + 1;
                                LogHelper.log("GENERAL", 1, "onListItemClicked : 4 TYPE_NAME:  count " + count);
                            }

                            if ((item1 instanceof ContactSettingItem))
                            {
                                (((ContactSettingItem) item1)).getAvatar().setOrder(count);
                                // recordCount numbers the rows, so only the first maxSubContacts
                                // number rows become selected. In the three-row example the third
                                // stays unselected.
                                if (recordCount >= maxSubContacts)
                                {
                                    (((ContactSettingItem) item1)).selected = false;
                                    LogHelper.log("GENERAL", 1, "onListItemClicked : 7 TYPE_NAME:  count " + count);
                                }
                                else
                                {
                                    (((ContactSettingItem) item1)).selected = true;
                                    LogHelper.log("GENERAL", 1, "onListItemClicked : 8 TYPE_NAME:  count " + count);
                                }
                                // Only number rows advance the header's order, so the header row
                                // itself does not add to the count.
                                mItem.setOrder(count);
                                recordCount++;
                            }
                            LogHelper.log("GENERAL", 1, "onListItemClicked : 9 TYPE_NAME: count = " + count);
                            item1.visible = true;
                            adapter.notifyItemChanged(posi);
                        }
                        mItem.setEnabled(true);
                        mItem.setChecked(true);
                        vHolder.checkBox.setChecked(true);
                        // Passes the final order, for example 2, so the contact is added to or
                        // updated in selectedEntries.
                        updateEntry(mItem.getPhotoUrl(), mItem.getOrder(), getContactByName(mItem.getPhotoUrl()));
                    }

                }
            }
            else
            {
                if (newChecked)
                {
                    // Same contact cap as the expanded path, checked before any number row is
                    // inserted.
                    if (selectedEntries.size() >= maxAllowedSelection)
                    {
                        UiUtils.makeToast(String.format(getString(StringRes.toast_msg_contact_max_limit_reached), maxAllowedSelection), 0);
                    }
                    else
                    {
                        mItem.setEnabled(true);
                        mItem.setChecked(true);
                        vHolder.checkBox.setChecked(true);
                        LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NUMBER:  initial count " + count);
                        int nCount = 0;
                        for (ContactSettingItem record : mItem.getItems())
                        {
                            record.setVisible(true);
                            // Same capped counting as the expanded branch. Each record raises the
                            // header's order by one up to maxSubContacts.
                            if (mItem.getOrder() + 1 >= maxSubContacts)
                            {
                                count = maxSubContacts;

                            }
                            else
                            {
                                count = mItem.getOrder() + 1;
                            }

                            // Every record is made visible, but only the first maxSubContacts are
                            // marked selected.
                            if (nCount < maxSubContacts)
                            {
                                record.setSelected(true);
                                mItem.setOrder(count);
                                record.getAvatar().setOrder(count);

                            }
                            else
                            {
                                record.setSelected(false);
                                mItem.setOrder(count);
                                record.getAvatar().setOrder(count);
                            }
                            nCount++;
                            // nCount is incremented before the insert, so the first number lands
                            // at position + 1, directly under the tapped header, and the rest
                            // follow in order.
                            notifyEntryCountChanged(record, position + nCount);
                        }
                        updateEntry(mItem.getPhotoUrl(), mItem.getOrder(), getContactByName(mItem.getPhotoUrl()));
                    }
                }
                else
                {
                    // A collapsed header can only be checked, so an uncheck here is just logged.
                    LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NAME: not expanded . not newChecked:  this should not happen");
                }
            }
        }
        // phone number row
        else if (1 == item.getViewType())
        {

            int count = 0;
            ContactSettingItem nItem = (ContactSettingItem) item;
            CheckBoxItemViewHolder vHolder = (CheckBoxItemViewHolder) holder;
            boolean newChecked = !(vHolder.selectionBox.isChecked());

            // The header's order: how many of this contact's numbers are selected before this tap.
            int selcnt = ((ContactItem) nItem.getAvatar()).getOrder();
            LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NUMBER : 1. Entry for : name: " + ((ContactSettingItem) item).getAvatar().getName()
                    + " , expanded :  " + nItem.isVisible() + ", newChecked :  " + newChecked + ", selectedCount = " + selcnt);

            if (nItem.isVisible())
            {
                if (newChecked)
                {
                    // The contact cap applies only when this contact is not already selected, so
                    // adding another number to an already chosen contact stays allowed at the cap.
                    if ((selectedEntries.size() >= maxAllowedSelection) && (containsEntry(((ContactSettingItem) nItem).getAvatar()) == false))
                    {
                        UiUtils.makeToast(String.format(getString(StringRes.toast_msg_contact_max_limit_reached), maxAllowedSelection), 0);
                    }
                    else
                    {
                        // The contact already has its maximum number of selected numbers.
                        if (maxSubContacts <= selcnt)
                        {
                            // With a per-contact cap of 1, the tap swaps: the currently selected
                            // number is deselected and refreshed, and the tapped one is selected.
                            // The order stays at 1.
                            if (1 == maxSubContacts)
                            {
                                ArrayList<ContactSettingItem> records = ((ContactItem) (((ContactSettingItem) nItem).getAvatar())).getItems();
                                if (records != null)
                                {
                                    for (ContactSettingItem items : records)
                                    {
                                        if (items.isSelected())
                                        {
                                            items.setSelected(false);
                                            int position2 = adapter.indexOf(items);
                                            if (-1 != position2)
                                            {
                                                adapter.notifyItemChanged(position2);
                                            }
                                            // With a cap of 1 at most one number is selected, so
                                            // the search stops at the first.
                                            break;
                                        }
                                    }
                                }
                                (((ContactSettingItem) nItem)).setSelected(true);
                                vHolder.selectionBox.setChecked(true);
                            }
                            else
                            {
                                // With a higher cap, the tap is refused with a toast showing
                                // maxSubContacts.
                                UiUtils.makeToast(String.format(getString(StringRes.toast_msg_contact_max_limit_reached), maxSubContacts), 0);
                            }
                        }
                        else
                        {
                            (((ContactSettingItem) nItem)).setSelected(true);
                            vHolder.selectionBox.setChecked(true);
                            // Related rows are looked up under the number row's title key. The
                            // header's order goes up by one and each number row's avatar gets the
                            // same value.
                            ArrayList<SettingItem> relatedItems = adapter.findItemsByKey(((ContactSettingItem) nItem).getTitle());
                            for (SettingItem item1 : relatedItems)
                            {
                                if (item1 instanceof ContactItem)
                                {
                                    LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NUMBER: 1. found releted list item ");
                                    // selcnt is reread from the header, so the number rows that
                                    // follow get the header's new order. Example: order 1 becomes
                                    // 2.
                                    selcnt = ((ContactItem) item1).getOrder();

                                    ((ContactItem) item1).setOrder(selcnt + 1);
                                    ((ContactItem) item1).setChecked(true);
                                }
                                else if (item1 instanceof ContactSettingItem)
                                {
                                    ((ContactSettingItem) item1).getAvatar().setOrder((selcnt + 1));
                                }
                                adapter.notifyItemChanged(adapter.getItems().indexOf(item1));
                            }
                        }
                    }

                }
                else
                {
                    (((ContactSettingItem) nItem)).setSelected(false);
                    vHolder.selectionBox.setChecked(false);
                    ArrayList<SettingItem> relatedItems = adapter.findItemsByKey(((ContactSettingItem) nItem).getTitle());
                    for (SettingItem item1 : relatedItems)
                    {
                        if (item1 instanceof ContactItem)
                        {
                            LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NUMBER: found related  list item , count : " + selcnt);
                            // Clamping selcnt to at least 1 keeps the order from going below 0. A
                            // selcnt of 1 or 0 gives order 0, which also unchecks the header.
                            if (selcnt - 1 <= 0)
                            {
                                selcnt = 1;
                            }
                            ((ContactItem) item1).setOrder(selcnt - 1);
                            if (((ContactItem) item1).getOrder() <= 0)
                            {
                                ((ContactItem) item1).setChecked(false);
                            }
                        }
                        else
                        {
                            if (selcnt - 1 <= 0)
                            {
                                selcnt = 1;
                            }
                            ((ContactSettingItem) item1).getAvatar().setOrder(selcnt - 1);
                        }
                        // Every related row is redrawn because each one shows the shared count.
                        adapter.notifyItemChanged(adapter.getItems().indexOf(item1));
                    }
                }
            }
            else
            {
                LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NUMBER: not expanded : This should not happen ");
            }
            // The count is read back from the avatar after the changes above. A result of 0 makes
            // updateEntry drop the contact and remove its number rows.
            count = ((ContactSettingItem) item).getAvatar().getOrder();
            LogHelper.log("GENERAL", 1, "onListItemClicked : TYPE_NUMBER: update entry : count = " + count);
            updateEntry(((ContactSettingItem) item).getAvatar().getPhotoUrl(), count, getContactByName(((ContactSettingItem) item).getAvatar().getPhotoUrl()));
        }
        // The tapped row is redrawn and kept in view, and the add button is re-evaluated against
        // the updated selection.
        adapter.notifyItemChanged(position);
        recyclerView.scrollToPosition(position);
        updateAddButton();
    }

    public Drawable getDrawable(String url)
    {
        // Returns whatever the cache holds for url, cast to Drawable.
        return (Drawable) entryBuilder.get(url);
    }

    public void loadImage(String url, Drawable photo, ImageView userImage)
    {
        // Stores the photo in the cache under url, which getDrawable reads later.
        entryBuilder.put(url, photo);
    }

    /**
     * Requires onCreateView to have assigned addButton. Both callers run only while the view
     * exists.
     */
    private void updateAddButton()
    {
        if (selectedEntries != null && selectedEntries.size() > 0)
        {
            addButton.setEnabled(true);
            addButton.setOnClickListener(this);
        }
        else
        {
            addButton.setEnabled(false);
            // Detaching the listener as well as disabling the button means an empty selection
            // cannot reach the add handler.
            addButton.setOnClickListener(null);
        }
    }
}
