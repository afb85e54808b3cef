/*
 * Feeds the vulnerability dialog's RecyclerView with one checkable row per VulnerabilityItem in
 * items. Each row shows an app icon, label, formatted vulnerability count and checkbox. Tapping a
 * row flips the item's selection, rebinds that row and asks the owning dialog to refresh its
 * buttons. Icons come from the owner's loadIcon, or an AlarmEventRecorder task is started for the
 * package when none is returned.
 */
package com.bratavio.platform.scan.ui.engineupdate;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.CheckableHolder;

import java.util.ArrayList;

class VulnerableAppAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    final AvGlobalVulnerabilityDialog owner;
    /**
     * Backing list read by position; it starts empty, and this adapter only changes the selection
     * of its items.
     */
    ArrayList<VulnerabilityItem> items = new ArrayList();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((CheckableHolder) viewHolder, i);
    }

    public VulnerableAppAdapter(AvGlobalVulnerabilityDialog avGlobalVulnerabilityDialog) {
        this.owner = avGlobalVulnerabilityDialog;
    }

    public CheckableHolder createHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, inflated through the owner's activity; the
        // holder's arrow field holds the app icon view.
        View itemView = LayoutInflater.from(this.owner.getActivity()).inflate(ScanLayouts.list_item_vulnerability_global_dlg, parent, false);
        CheckableHolder checkableHolder = new CheckableHolder(itemView);
        checkableHolder.arrow = (ImageView) itemView.findViewById(ViewIds.ivIcon);
        checkableHolder.title = (TextView) itemView.findViewById(ViewIds.tvTitle);
        checkableHolder.subtitle = (TextView) itemView.findViewById(ViewIds.tvDescription);
        checkableHolder.checkbox = (CheckBox) itemView.findViewById(ViewIds.cbSelected);
        return checkableHolder;
    }

    public void bindItemView(CheckableHolder holder, int position) {
        VulnerabilityItem item = (VulnerabilityItem) this.items.get(position);
        Drawable icon = this.owner.loadIcon(item.getPackageName());
        if (icon != null) {
            holder.arrow.setImageDrawable(icon);
            holder.arrow.setTag(item.getPackageName());
        } else {
            // With no icon, the image is cleared and an AlarmEventRecorder is started with the
            // owner, the image view and the package name, on the owner's executor from API 11 and
            // with the default execute below that.
            AlarmEventRecorder task = new AlarmEventRecorder(this.owner, holder.arrow);
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(this.owner.executor, new String[]{item.getPackageName()});
            } else {
                task.execute(new String[]{item.getPackageName()});
            }
            holder.arrow.setImageDrawable(null);
            holder.arrow.setTag(item.getPackageName());
        }
        holder.title.setText(item.getLabel());
        holder.subtitle.setText(String.format(ResourceUtils.getString(ScanConstants.lbl_av_vulnerable_app_list_item_desc), new Object[]{Integer.valueOf(((VulnerabilityItem) this.items.get(position)).getVulnerabilityCount())}));
        holder.checkbox.setChecked(item.isSelected());
        // The values 0 and 8 are View.VISIBLE and View.GONE, so a non-checkable item's checkbox
        // takes no space.
        if (item.isCheckable()) {
            holder.checkbox.setVisibility(0);
        } else {
            holder.checkbox.setVisibility(8);
        }
        holder.itemView.setOnClickListener(this);
        // The holder is stored as the row's tag so onClick can recover it and its current adapter
        // position.
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns -1 while the row has no bound position, which the check below
        // rejects along with indexes past the end of the list.
        int position = ((CheckableHolder) v.getTag()).getAdapterPosition();
        // a single-item list cannot be toggled
        if (position < 0 || position >= this.items.size() || this.items.size() == 1) {
            return;
        }
        VulnerabilityItem item = (VulnerabilityItem) this.items.get(position);
        boolean selected = !item.isSelected();
        item.setSelected(selected);
        // Only the toggled row is rebound; updateButtons then lets the owner react to the new
        // selection.
        notifyItemChanged(position);
        this.owner.updateButtons();
    }
}
