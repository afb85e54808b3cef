/*
 * Backs a RecyclerView of switch icons whose list is filled and changed from outside through the
 * public items field. Each item's id also serves as its stable RecyclerView id. Taps and long taps
 * are passed to the FloatingDetailsScreen as attachListeners and detachListeners, along with the
 * tapped item and its holder; the adapter does nothing else on a click. After an item changes,
 * updateItem(id) finds the item's position and redraws that row.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.floatingwindow.Layouts;
import com.bratavio.platform.floatingwindow.ui.homescreen.FloatingDetailsScreen;

import java.util.ArrayList;

public class SwitchesAdapter extends RecyclerView.Adapter<SwitchViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    public final ArrayList<SwitchItem> items = new ArrayList<>();
    public final FloatingDetailsScreen listener;

    public SwitchesAdapter(FloatingDetailsScreen listener) {
        this.listener = listener;
        // Stable ids require every item id in the list to be unique, because getItemId returns it
        // unchanged.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).id;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(Layouts.fw_list_item_switches, parent, false);

        final SwitchViewHolder holder = new SwitchViewHolder(view);
        view.setTag(holder);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        final SwitchItem item = items.get(position);
        // Only the icon is drawn, and state is not read here, so a change becomes visible only
        // through the icon.
        holder.iconView.setImageDrawable(item.icon);
    }

    @Override
    public boolean onLongClick(View view) {
        SwitchViewHolder holder = (SwitchViewHolder) view.getTag();
        // Positions of -1 or past the end, which occur during removal or layout, are ignored.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= items.size()) {
            return true;
        }

        final SwitchItem item = items.get(pos);
        listener.detachListeners(item, holder);
        return true;
    }

    @Override
    public void onClick(View view) {
        SwitchViewHolder holder = (SwitchViewHolder) view.getTag();
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= items.size()) {
            return;
        }

        final SwitchItem item = items.get(pos);
        listener.attachListeners(item, holder);
    }

    public int findPositionById(int id) {
        int i;
        // Linear search: the first matching id wins, and -1 is returned when none matches.
        for (i = 0; i < items.size(); i++) {
            if (id == items.get(i).id) {
                return i;
            }
        }
        return -1;
    }

    public SwitchItem findItemById(int id) {
        for (SwitchItem item : items) {
            if (id == item.id) {
                return item;
            }
        }
        return null;
    }

    public void updateItem(int id) {
        // Only this id's row is rebound, and binding reloads the icon from the item.
        notifyItemChanged(findPositionById(id));
    }
}
