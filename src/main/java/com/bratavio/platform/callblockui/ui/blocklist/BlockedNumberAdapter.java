/*
 * Binds SMS records into icon rows for a ContactSmsFragment, each showing a date, an address and a
 * body, and runs a multi-select mode over them. A long press makes the owner enter selection mode
 * and toggles that row. In selection mode a plain click toggles rows, and whenever the selected
 * count drops to zero the owner leaves selection mode. Selected rows are kept as position keys in
 * a SparseBooleanArray. Each toggle refreshes that row through the owner's spamSmsAdapter and asks
 * the owner to show the selection menu. Both click paths first require
 * CallBlockManager.isCallBlockDialogAllowed().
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
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.ImageHolder;

import java.util.ArrayList;
import java.util.List;

class BlockedNumberAdapter extends RecyclerView.Adapter<ImageHolder> implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Package-private; getItemCount and onBindViewHolder read from this list.
     */
    List<SmsContent> items = new ArrayList<SmsContent>();
    final ContactSmsFragment owner;
    /**
     * Keys are adapter positions, not item ids. Only true values are ever stored, so size() equals
     * the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    

    BlockedNumberAdapter(ContactSmsFragment owner) {
        super();
        this.owner = owner;
      
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      
        View v = LayoutInflater.from(owner.getActivity()).inflate(
                LayoutRes.list_item_icon_double_text, parent, false);
        ImageHolder holder = new ImageHolder(v);
        // tvTitle is held as subtitle and tvDescription as title, so the date lands in
        // tvDescription and the address and body in tvTitle.
        holder.subtitle = (TextView) v.findViewById(ResourceIds.tvTitle);
        holder.title = (TextView) v.findViewById(ResourceIds.tvDescription);
        holder.arrow = (ImageView) v.findViewById(ResourceIds.ivIcon);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        // The holder is tagged onto its row so the shared click handlers can recover the position
        // from the clicked view.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        LogHelper.log("CALL_BLOCKER", 3," onBindViewHolder");
        // Skips binding when the position is unset or past the end of the owner's spamSmsAdapter
        // list.
        if (position == RecyclerView.NO_POSITION || position >= owner.spamSmsAdapter.items.size()) {
            return;
        }
        SmsContent item = items.get(position);
        // Dates are shown day first, in dd/MM/yyyy form.
        holder.title.setText(formatDate(item.getDate()));
        
        holder.arrow
                .setImageDrawable(ResourceUtils.getDrawable(DrawableIds.ic_chat_black_18dp));
        holder.subtitle.setText(item.getAddress() + " : " + item.getBody());
        holder.itemView.setOnClickListener(this);
       
        holder.itemView.setTag(holder);
        // Highlight the selected item
        holder.itemView.setSelected(selectedItems.get(position, false));

    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public void onClick(View v) {

        if (!CallBlockManager.isCallBlockDialogAllowed())
        {
            PermissionUtil.clearPermissionState();
            return;
        }
        ImageHolder holder = (ImageHolder) v.getTag();
        // getAdapterPosition returns NO_POSITION while a row is being laid out or removed, so
        // clicks in that window are ignored.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= owner.spamSmsAdapter.items.size()) {
            return;
        }

        SmsContent item = owner.spamSmsAdapter.items.get(pos);

        // Outside selection mode a click toggles nothing, but with nothing selected the owner is
        // still sent to exitSelectionMode.
        if (owner.selectionMode) {
            toggleSelection(pos);
        }
        
        if (getSelectedCount() <= 0) {
            owner.exitSelectionMode();
        }
        
    }

    public String formatDate(long time) {
        return DateTimeUtils.formatDateTime(
                ApplicationManager.getAppContext(), time, "dd/MM/yyyy");
    }

    @Override
    public boolean onLongClick(View v) {
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
            return false;
        }

        LogHelper.log("CALL_BLOCKER", 3,
                "Is Delete in progress: "
                        + owner.deleteAllPending);
        // While a delete-all is pending, long presses are consumed but start no selection.
        if (owner.deleteAllPending) {
            return true;
        }

        ImageHolder holder = (ImageHolder) v.getTag();
        int pos = holder.getAdapterPosition();
        
        if (pos == RecyclerView.NO_POSITION || pos >= owner.spamSmsAdapter.items.size()) {
            return true;
        }
        SmsContent item = owner.spamSmsAdapter.items.get(pos);
        
        // Selection mode is entered before the toggle. A long press on an unselected row selects
        // it, while one on a selected row deselects it, and if that empties the set the owner
        // exits again.
        owner.enterSelectionMode();
           
        toggleSelection(pos);
        
        if (getSelectedCount() <= 0) {
            owner.exitSelectionMode();
        }
        return true;

    }

    public void toggleSelection(int pos) {
        // For example, toggling position 2 twice first stores 2 as true, then deletes the key,
        // bringing getSelectedCount back down by one.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
               
        } else {
            selectedItems.put(pos, true);
        }
        owner.spamSmsAdapter.notifyItemChanged(pos);
        owner.showSelectionMenu();
    }

    public void clearSelection() {
        selectedItems.clear();
        // A full refresh is needed because every highlighted row must be redrawn unselected.
        owner.spamSmsAdapter.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        // Positions come out in ascending order because SparseBooleanArray keeps its keys sorted.
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

   
    
}
