package com.bratavio.platform.scan.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one app row in the global threat dialog: icon, app name, threat name and the check box
 * that marks the row for uninstall or ignore.
 */
public class ThreatSummaryHolder extends RecyclerView.ViewHolder {
    public ImageView iconImage;
    public TextView titleText;
    public TextView descriptionText;
    public CheckBox checkBox;

    public ThreatSummaryHolder(View itemView) {
        super(itemView);
    }
}
