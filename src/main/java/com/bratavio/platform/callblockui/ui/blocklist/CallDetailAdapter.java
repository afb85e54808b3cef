/*
 * Backs the list of blocked call and message rows shown by BlockedCallDetailsFragment, binding
 * each row map's TYPE, TIMESTAMP, MESSAGE and PHONE_NUMBER values into an icon-and-text row. Row
 * clicks and long clicks come back to this adapter, which, once the call-block dialog check
 * passes, toggles a position in a sparse selection set and asks the fragment to start or leave
 * selection mode. Only rows whose TYPE is not "Call" can be selected. The fragment reads the
 * selection through getSelectedCount and getSelectedPositions and resets it with clearSelection.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.AvatarHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CallDetailAdapter extends RecyclerView.Adapter<AvatarHolder> implements
        View.OnClickListener,
        View.OnLongClickListener{

    View rowView;
    /**
     * Rows in display order, read by key; a missing TYPE, MESSAGE or TIMESTAMP value, or a missing
     * PHONE_NUMBER on a non-call row, makes binding fail with a null dereference.
     */
    List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>(2);
    /**
     * Holds only selected positions as keys, because deselected ones are deleted rather than set
     * false, so its size is the selection count. Keys stay in ascending order: toggling 5 then 2
     * gives [2, 5], and toggling 2 again leaves [5] with a count of 1.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    final BlockedCallDetailsFragment fragment;

    CallDetailAdapter(BlockedCallDetailsFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(fragment.getActivity())
                .inflate(LayoutRes.list_item_icon_triple_text, parent, false);

        AvatarHolder avatarHolder = new AvatarHolder(rowView);
        avatarHolder.subtitle = (TextView) rowView.findViewById(ResourceIds.tvTitle);
        avatarHolder.title = (TextView) rowView.findViewById(ResourceIds.tvDescription);
        avatarHolder.avatar = (ImageView) rowView.findViewById(ResourceIds.ivIcon);
        avatarHolder.caption = (TextView) rowView.findViewById(ResourceIds.tvDescription2);

        avatarHolder.itemView.setOnClickListener(this);
            avatarHolder.itemView.setOnLongClickListener(this);
            // The holder is the tag so the click handlers can recover the row's current adapter
            // position from the clicked view.
            avatarHolder.itemView.setTag(avatarHolder);
            return avatarHolder;
        }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        LogHelper.log("CALL_BLOCKER", 3, "FrgCBCallDetails onBindViewHolder");
        HashMap<String, Object> listItem = items.get(position);

        holder.title.setText(formatTimestamp(((Long) listItem.get("TIMESTAMP"))));

        // Call rows get a call icon and show only the message; any other type gets a chat icon and
        // shows the number and message joined by " : ".
        if ((listItem.get("TYPE")).toString().equals("Call")) {
            holder.avatar.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.ic_call_black_18dp));
            holder.caption.setText("");
            holder.subtitle.setText(listItem.get("MESSAGE").toString());
        } else {
            holder.avatar.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.ic_chat_black_18dp));
            holder.caption.setText(listItem.get("ISREAD")+"");
            holder.subtitle.setText(listItem.get("PHONE_NUMBER").toString()+" : "+listItem.get("MESSAGE").toString());
        }

        holder.caption.setText("");

        holder.itemView.setOnClickListener(this);

            holder.itemView.setTag(holder);
            // The highlight is re-read from the sparse set, so a recycled view doesn't keep
            // another row's selected state.
            holder.itemView.setSelected(selectedPositions.get(position, false));
        }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
            // When the dialog is not allowed, the click only clears the stored permission state
            // and selects nothing.
            if (!CallBlockManager.isCallBlockDialogAllowed()) {
                PermissionUtil.clearPermissionState();
            } else {
                int pos = ((AvatarHolder) v.getTag()).getAdapterPosition();
                // NO_POSITION means the row is being removed or not yet laid out, so the click is
                // ignored.
                if (pos == RecyclerView.NO_POSITION)
                    return;
                CallDetailAdapter adapter=fragment.adapter;
                HashMap<String, Object> map = adapter.items.get(pos);
                // Outside selection mode a plain click changes nothing, and call rows are never
                // selectable.
                if (fragment.selectionMode && !map.get("TYPE").toString().equals("Call")) {
                    toggleSelection(pos);
                }
                // Runs after every allowed click, so deselecting the last item ends selection
                // mode.
                if (getSelectedCount() <= 0)
                    fragment.exitSelectionMode();              // exit in case of zero selection
            }
        }

    public String formatTimestamp(long timestamp) {
        return DateTimeUtils.formatDateTime(ApplicationManager.getAppContext(), timestamp, "dd/MM/yyyy");
    }

    @Override
    public boolean onLongClick(View view) {
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
            return false ;
        }
        else {
            int pos = ((AvatarHolder) view.getTag()).getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return false ;
            CallDetailAdapter adapter=fragment.adapter;
            // A long click on a non-call row enters selection mode and toggles it, returning true
            // to consume the event; call rows return false.
            if (!adapter.items.get(pos).get("TYPE").toString().equals("Call")) {
                fragment.startSelectionMode();
                toggleSelection(pos);

                if (getSelectedCount() <= 0)
                    fragment.exitSelectionMode();              // exit in case of zero selection
                return true ;
            }
            return false ;
        }
    }

    public void toggleSelection(int pos) {
        if (selectedPositions.get(pos, false))
            selectedPositions.delete(pos);
        else
            selectedPositions.put(pos, true);

        // Redraws only the toggled row so onBindViewHolder rebinds its selected state.
        fragment.adapter.notifyItemChanged(pos);
        fragment.enterSelectionMode();
    }

    public void clearSelection() {
        selectedPositions.clear();
        fragment.adapter.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedPositions() {
        // Keys come out in ascending order, as a new list separate from the selection set.
        List<Integer> items = new ArrayList<Integer>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++)
            items.add(selectedPositions.keyAt(i));
        return items;
    }
}
