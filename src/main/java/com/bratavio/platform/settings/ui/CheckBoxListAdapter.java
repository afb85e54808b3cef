/*
 * Shows a list of named entries, each as a row whose checkbox mirrors the entry's enabled flag. A
 * click on a row flips its checkbox, writes the new state into the entry and then tells the
 * optional ItemClickListener. lock and unlock disable or enable every row by rebinding them all.
 */
package com.bratavio.platform.settings.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.settings.LayoutIds;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.callblockui.ui.viewholders.CompoundRowHolder;

import java.util.ArrayList;

public class CheckBoxListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<SortableEntry> items = new ArrayList<>();

    private boolean locked;
    private ItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of this adapter's holders.
        bindCheckBoxViewHolder((CompoundRowHolder) holder, position);

    }

    public CheckBoxListAdapter() {
        items = new ArrayList<>();
    }

    public CheckBoxListAdapter(ArrayList<SortableEntry> items) {
        // The given list is kept, not copied, so enabled flags changed by clicks show up in the
        // caller's list.
        this.items = items;
    }

    public CompoundRowHolder createHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View viewTextButton = inflater.inflate(LayoutIds.list_item_single_checkbox_text, parent, false);
        // The adapter itself is the one click listener for every row; the holder stored as the tag
        // below lets onClick find which row it is.
        viewTextButton.setOnClickListener(this);
        CompoundRowHolder vh = new CompoundRowHolder(viewTextButton);


        vh.subtitle = (TextView) viewTextButton.findViewById(ViewIds.tvTitle);
        vh.toggle = (CheckBox) viewTextButton.findViewById(ViewIds.cbSelected);
        viewTextButton.setTag(vh);

        return vh;
    }

    public void bindCheckBoxViewHolder(CompoundRowHolder vh, int position) {
        // The title's parent row is enabled or disabled along with the title and checkbox below.
        ViewGroup viewGroup = (ViewGroup) vh.subtitle.getParent();

        if (locked) {
            viewGroup.setEnabled(false);
        } else {
            viewGroup.setEnabled(true);
        }

        vh.subtitle.setText(items.get(position).getName());
        vh.toggle.setChecked(items.get(position).isEnabled());
        vh.subtitle.setEnabled(!locked);
        vh.toggle.setEnabled(!locked);
    }

    public void lock() {
        this.locked = true;
        // Rebinding every row applies the new lock state to views already on screen.
        notifyDataSetChanged();
    }

    public void unlock() {
        this.locked = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }


    @Override
    public void onClick(View view) {
        if (!locked) {
            CompoundRowHolder holder = (CompoundRowHolder) view.getTag();
            // The row's position comes from getAdapterPosition on the holder.
            int position = holder.getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an item, such as during a pending
            // removal, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Flips the checkbox, then copies its new state into the entry, so view and data
            // agree.
            holder.toggle.setChecked(!holder.toggle.isChecked());

            if (holder.toggle.isChecked()) {
                items.get(position).setEnabled(true);

            } else {
                items.get(position).setEnabled(false);

            }
            if (listener != null)
                listener.onItemClick(view, items.get(position), position);
        }
    }
}
