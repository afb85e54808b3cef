/*
 * Shows call and SMS log entries in a RecyclerView, one row per item, with the phone number, a
 * contact icon and two checkboxes bound to the item's missed and incoming flags. Rows are built in
 * createHolder and filled in bindItem, which shows a cached icon or starts a PhotoLoadTask2 keyed
 * by the item's timestamp. Clicks on either checkbox flip the matching flag, then add the item to,
 * or remove it from, the owner fragment's selectedItems list. The add button is enabled only while
 * that list is non-empty. The adapter shares hideSelectionType, selectedItems, addButton and the
 * drawable cache with its owning ContactListFragment.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.ui.viewholders.SwitchRowHolder;
import com.bratavio.platform.phone.CallNSmsLogListItem;

import java.util.ArrayList;

class CallLogAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    final ContactListFragment owner;
    final ArrayList<CallNSmsLogListItem> items = new ArrayList<CallNSmsLogListItem>();
    /**
     * Holds the row view most recently inflated by createHolder; each new holder overwrites it.
     */
    View currentView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolderView, int position) {
        SwitchRowHolder viewHolder = (SwitchRowHolder) viewHolderView;

        bindItem(viewHolder, position);
    }

    /**
     * Constructor for the adapter.
     *
     * @param owner  instance of the fragment that owns the adapter.
     */
    CallLogAdapter(ContactListFragment owner) {
        super();

        this.owner = owner;
    }

    /**
     * Method to create {@link SwitchRowHolder} instances.
     *
     * @param parent    parent viewgroup that will hold the view holder.
     * @param viewType  the type of the view holder.
     * @return  created new view holder.
     */
    public SwitchRowHolder createHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(owner.getContext()).inflate(LayoutRes.list_item_icon_double_text_double_checkbox,
                parent, false);
        SwitchRowHolder viewHolder = new SwitchRowHolder(currentView);

        viewHolder.title = (TextView)  currentView.findViewById(ResourceIds.tvTitle);
        viewHolder.subtitle = (TextView)  currentView.findViewById(ResourceIds.tvDescription);
        viewHolder.arrow = (ImageView) currentView.findViewById(ResourceIds.ivIcon);
        viewHolder.checkbox = (CheckBox) currentView.findViewById(ResourceIds.cbSelected);
        // When selection types are hidden, the first checkbox is removed from layout here, and
        // bindItem also skips giving it a listener, tag or checked state.
        if (owner.hideSelectionType) {
            viewHolder.checkbox.setVisibility(View.GONE);
        }
        viewHolder.switchButton = (CheckBox) currentView.findViewById(ResourceIds.cbSelected2);
        return viewHolder;
    }

    /**
     * Method to bind data to the given view holder and item.
     *
     * @param viewHolder  reference to the view holder.
     * @param position  index of the item at the input position.
     */
    public void bindItem(SwitchRowHolder viewHolder, int position) {
        CallNSmsLogListItem item = items.get(position);

        viewHolder.title.setText(item.getPhoneNumber());
        viewHolder.subtitle.setText(item.getContactName());
        // The contact name is set but the subtitle is always hidden, so rows show only the phone
        // number.
        viewHolder.subtitle.setVisibility(View.GONE);
        if (!owner.hideSelectionType) {
            viewHolder.checkbox.setOnClickListener(this);
            viewHolder.checkbox.setTag(viewHolder);
            viewHolder.checkbox.setChecked(item.isMissed());
        }

        viewHolder.switchButton.setOnClickListener(this);
        viewHolder.switchButton.setTag(viewHolder);
        viewHolder.switchButton.setChecked(item.isIncoming());

        // The icon view's tag holds the photo task started by an earlier bind of this recycled
        // row; cancelling it keeps that stale load from running on for a different item.
        if(viewHolder.arrow.getTag() != null) {
            ((PhotoLoadTask2) viewHolder.arrow.getTag()).cancel(true);
        }

        Drawable bitmap = owner.getCachedDrawable(item.getTimestamp());

        if(bitmap != null){
            viewHolder.arrow.setImageDrawable(bitmap);
            // A null tag marks that no load is pending, so the next bind has nothing to cancel.
            viewHolder.arrow.setTag(null);
        } else{
            // A placeholder icon is shown until the background task delivers the photo.
            viewHolder.arrow.setImageResource(DrawableIds.ic_contact_black);

            PhotoLoadTask2 task = new PhotoLoadTask2(owner, viewHolder.arrow);
            task.execute(item.getTimestamp());
            // Storing the task on the view lets a later rebind of this row cancel it.
            viewHolder.arrow.setTag(task);
        }

        viewHolder.itemView.setTag(viewHolder);


    }

    /**
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    // ========================================
    // OnClickListener overrides

    /**
     * OnClick handler for the adapter. Only handles clicks on the two checkboxes.
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        SwitchRowHolder viewHolder = (SwitchRowHolder)v.getTag();
        // The holder comes from the tag set in bindItem, so its position refers to the row that
        // was clicked.
        int position = viewHolder.getPosition();


        if (v.getId()== ResourceIds.cbSelected || v.getId()== ResourceIds.cbSelected2) {
            CallNSmsLogListItem item = owner.adapter.items.get(position);
            boolean missed = item.isMissed();
            boolean incoming = item.isIncoming();

            if (v.getId() == ResourceIds.cbSelected) {
                item.setMissed(!missed);
                viewHolder.checkbox.setChecked(!missed);
            } else {
                item.setIncoming(!incoming);
                viewHolder.switchButton.setChecked(!incoming);
            }

            // With an empty selection, the item is added whatever its new flag values are.
            if (owner.selectedItems.isEmpty()) {
                LogHelper.log("CALL_BLOCKER", 3, "1st AddFromContact  =" +
                        item.getTimestamp());
                owner.selectedItems.add(item);
            } else {
                LogHelper.log("CALL_BLOCKER", 1, "Calling is item added");
                int index = owner.indexOfItem(item);
                // The flags are read again because the toggle above has just changed one of them.
                missed = item.isMissed();
                incoming = item.isIncoming();
                if (index == -1) {
                    LogHelper.log("CALL_BLOCKER", 3, "AddFromContact  =" +
                            item.getTimestamp());
                    owner.selectedItems.add(item);
                } else {

                    LogHelper.log("CALL_BLOCKER", 3, "AddFromContact  " +
                            "Remove=" + item.getTimestamp());
                    // An already selected item is removed first and re-added only if it still has
                    // a flag set. The condition holds when incoming is true or when exactly one
                    // flag is true, so it equals missed || incoming. For example, missed=false and
                    // incoming=true re-adds the item, while missed=false and incoming=false leaves
                    // it removed.
                    owner.selectedItems.remove(index);
                    if (incoming || (missed != incoming)) {
                        LogHelper.log("CALL_BLOCKER", 3, "AddFromContact  " +
                                "EDIT=" + item.getTimestamp());
                        owner.selectedItems.add(item);
                    } else {
                        LogHelper.log("CALL_BLOCKER", 3, "AddFromContact " +
                                "both removed =" + item.getTimestamp());
                    }
                }
            }
            LogHelper.log("CALL_BLOCKER", 3, "AddFromContact  size==" +
                    owner.selectedItems.size());
            // The add button follows the selection: it is enabled for one or more selected items
            // and disabled when none remain.
            if (owner.selectedItems.size() >= 1) {
                owner.addButton.setEnabled(true);
            } else {
                owner.addButton.setEnabled(false);
            }

        }
    }

}
