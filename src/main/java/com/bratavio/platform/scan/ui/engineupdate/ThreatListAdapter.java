package com.bratavio.platform.scan.ui.engineupdate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.ui.ThreatSummaryHolder;
import com.bratavio.platform.scan.ui.model.ThreatEntry;
import com.bratavio.sdk.antivirus.ApplicationThreat;

import java.util.ArrayList;

/**
 * Rows of the global threat dialog, one per flagged app. A row click goes to the dialog, which
 * finds the row through the holder in the view's tag and toggles its selection.
 */
class ThreatListAdapter extends RecyclerView.Adapter<ThreatSummaryHolder> {
    ArrayList<ThreatEntry> items = new ArrayList<>();
    final GlobalThreatDialogFragment owner;

    ThreatListAdapter(GlobalThreatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public ThreatSummaryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(ScanLayouts.list_item_icon_double_text_checkbox, parent, false);
        ThreatSummaryHolder holder = new ThreatSummaryHolder(row);
        holder.iconImage = (ImageView) row.findViewById(ViewIds.ivIcon);
        holder.titleText = (TextView) row.findViewById(ViewIds.tvTitle);
        holder.descriptionText = (TextView) row.findViewById(ViewIds.tvDescription);
        holder.checkBox = (CheckBox) row.findViewById(ViewIds.cbSelected);
        // The check box only shows the state; the row click changes it.
        holder.checkBox.setClickable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThreatSummaryHolder holder, int position) {
        ThreatEntry entry = this.items.get(position);
        if (entry.getData() instanceof ApplicationThreat) {
            ApplicationThreat threat = (ApplicationThreat) entry.getData();
            holder.titleText.setText(threat.appLabel);
            holder.descriptionText.setText(threat.getVirusName());
            holder.iconImage.setImageDrawable(AppUtils.getApplicationIcon(this.owner.getContext(), threat.packageName));
        }
        holder.checkBox.setChecked(entry.isSelected());
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this.owner);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
