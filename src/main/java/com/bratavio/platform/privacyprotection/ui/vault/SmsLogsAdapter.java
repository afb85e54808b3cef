/*
 * RecyclerView adapter for private SMS entries that puts SMS type 1 in a left layout and every
 * other type in a right layout. It also tracks a multi-selection by adapter position. A long click
 * calls the fragment's markNeedsRefresh and toggles; plain clicks toggle only while the fragment's
 * needsRefresh flag is true. Each toggle refreshes the fragment's action menu, and an emptied
 * selection triggers refreshIfNeeded.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.privacyprotection.DrawableRes;
import com.bratavio.platform.privacyprotection.LayoutRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.callblockui.ui.viewholders.ImageHolder;
import com.bratavio.sdk.contactsvault.SmsEntry;

import java.util.ArrayList;
import java.util.List;

class SmsLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    final PrivateSmsLogsFragment fragment;
    ArrayList<SmsEntry> items = new ArrayList();
    /**
     * Holds only true values, because deselecting deletes the key, so its size is the selection
     * count and its keys are the selected positions in ascending order.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    SmsLogsAdapter(PrivateSmsLogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageHolder) holder, position);
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
        // getItemViewType only returns 0 or 1, so one of the two layouts is inflated for each
        // holder.
        if (viewType == 0) {
            view = inflater.inflate(LayoutRes.frg_pp_private_sms_logs_list_item_left, parent,
                    false);
        } else if (1 == viewType) {
            view = inflater.inflate(LayoutRes.frg_pp_private_sms_logs_list_item_right,
                    parent, false);
        }
        ImageHolder holder = new ImageHolder(view);
        // The holder's generic fields are reused: subtitle carries the message body, title the
        // date and arrow the status icon.
        holder.subtitle = (TextView) view.findViewById(ViewIds.tvMessage);
        holder.title = (TextView) view.findViewById(ViewIds.tvDateTime);
        holder.arrow = (ImageView) view.findViewById(ViewIds.ivMessage);
        return holder;
    }

    public void bindHolder(ImageHolder holder, int position) {
        SmsEntry item = (SmsEntry) this.items.get(position);
        holder.subtitle.setText(item.getSmsBody());
        // The pattern uses a 12-hour clock followed by an AM/PM marker.
        holder.title.setText(DateTimeUtils.formatMillisWithPattern(item.getSmsTimeStamp(), "dd/MM/yyyy, hh:mm a"));
        holder.itemView.setSelected(this.selectedItems.get(position, false));
        // Only entries the fragment allows to be re-sent show an icon: type 3 gets the edit icon
        // and any other allowed type the failed icon.
        if (this.fragment.shouldAllowEresend(item.getSmsType())) {
            if (3 == item.getSmsType()) {
                holder.arrow.setImageResource(DrawableRes.ic_edit_grey);
            } else {
                holder.arrow.setImageResource(DrawableRes.ic_sms_failed_grey);
            }
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        // The holder is stored as the view's tag so the click handlers can look up its current
        // adapter position.
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (this.items.get(position)).getSmsType() == 1 ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
        int position = ((ImageHolder) v.getTag()).getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, returned when the holder has no current position, and
        // such clicks are ignored.
        if (-1 != position && this.fragment.needsRefresh) {
            toggleSelection(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = ((ImageHolder) v.getTag()).getAdapterPosition();
        if (-1 == position) {
            return false;
        }
        this.fragment.markNeedsRefresh();
        toggleSelection(position);
        return true;
    }

    public void toggleSelection(int position) {
        if (this.selectedItems.get(position, false)) {
            this.selectedItems.delete(position);
        } else {
            this.selectedItems.put(position, true);
        }
        // Rebinding this row applies the new selected state through setSelected in bindHolder.
        notifyItemChanged(position);
        this.fragment.refreshActionMenu();
        if (getSelectedCount() <= 0) {
            this.fragment.refreshIfNeeded();
        }
    }

    public void clearSelection() {
        this.selectedItems.clear();
        // A full rebind is needed so every row picks up the cleared selected state.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // Builds a new list in ascending position order that stays unchanged if the selection
        // changes later.
        List<Integer> items = new ArrayList(this.selectedItems.size());
        for (int i = 0; i < this.selectedItems.size(); i++) {
            items.add(Integer.valueOf(this.selectedItems.keyAt(i)));
        }
        return items;
    }
}
