/*
 * RecyclerView adapter holding SettingItem rows in an ArrayList; each item's view type picks which
 * holder createItemViewHolder inflates, bindItem gives the holder its item and this adapter as
 * click listener, and onClick maps a tapped view back to its position and forwards it to the
 * registered SettingsItemClickListener. Lookups scan the list linearly, by title or by equals.
 */
package com.bratavio.platform.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.contactsearch.AddFromContactsFragment;
import com.bratavio.platform.ui.LayoutRes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapter over an in-memory list of SettingItem. Every mutator changes the list first and then calls
 * a base-class method with the position it touched, so the list is already updated when that call
 * runs.
 */
public class ItemListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Static, so all instances share the fragment passed to the most recent constructor.
     */
    static AddFromContactsFragment contextHolder;
    /**
     * Null until setItemClickListener is called; while null, clicks are dropped.
     */
    private SettingsItemClickListener itemClickListener = null;
    private final ArrayList<SettingItem> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseItemViewHolder) holder, position);
    }

    public ItemListAdapter(AddFromContactsFragment contextHolder) {
        this.contextHolder = contextHolder;
    }

    public void setItemClickListener(SettingsItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addItem(SettingItem item) {
        items.add(item);
        // The appended item lands at size - 1, e.g. index 3 after adding to a list of three.
        this.notifyItemInserted(items.size() - 1);
    }

    /**
     * Position may range from 0 to size; outside that ArrayList throws IndexOutOfBoundsException.
     */
    public void insertItem(SettingItem item, int position) {
        items.add(position, item);
        this.notifyItemInserted(position);
    }

    public void setItem(SettingItem item, int position) {
        items.set(position, item);
        this.notifyItemChanged(position);
    }

    public void clear() {
        items.clear();
        this.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Returns the live list, not a copy; changing it directly skips the notify calls, so the
     * RecyclerView is not told.
     */
    public ArrayList<SettingItem> getItems() {
        return this.items;
    }

    /**
     * Collects every item whose title equals key; key must be non-null, and an empty result means
     * no match.
     */
    public ArrayList<SettingItem> findItemsByKey(String key) {
        ArrayList<SettingItem> result = new ArrayList<>();
        Iterator<SettingItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            SettingItem item = iterator.next();
            if (key.equals(item.title)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns the first index whose item equals target, or -1 when none does.
     */
    public int indexOf(SettingItem target) {
        int index = 0;
        Iterator<SettingItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            SettingItem item = iterator.next();
            if (item.equals(target)) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    /**
     * Only view types 0 and 1 are mapped; any other type returns null.
     */
    public BaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseItemViewHolder holder = null;

        switch (viewType) {
            case 0:
                // Type 0 inflates the checkbox-icon-double-text layout into a
                // ContactItemViewHolder without attaching it to parent.
                holder = new ContactItemViewHolder(inflater.inflate(LayoutRes.list_item_checkbox_icon_double_text, parent, false));
                break;
            case 1:
                holder = new CheckBoxItemViewHolder(inflater.inflate(LayoutRes.contact_list_item_single_text_checkbox, parent, false));
                break;
        }

        return holder;
    }

    public void bindItem(BaseItemViewHolder holder, int position) {
        // Passes this adapter as the holder's View.OnClickListener, which is how taps reach
        // onClick.
        holder.bind(items.get(position), this);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The clicked view's tag must be its BaseItemViewHolder, or this cast fails.
            BaseItemViewHolder holder = (BaseItemViewHolder) view.getTag();
            int position = holder.getPosition();
            // A position of -1 is skipped, so items.get never receives it.
            if (-1 != position) {
                SettingItem item = items.get(position);
                itemClickListener.onListItemClicked(this, position, view, item, holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own view type is the value createItemViewHolder switches on.
        return this.items.get(position).getViewType();
    }

    /**
     * Returns the first item whose title equals key and that is a ContactItem, or null; title
     * matches of other types are passed over.
     */
    public ContactItem findHeaderByKey(String key) {
        new ArrayList<SettingItem>();
        Iterator<SettingItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            SettingItem item = iterator.next();
            if (key.equals(item.title) && item instanceof ContactItem) {
                return (ContactItem) item;
            }
        }

        return null;
    }
}
