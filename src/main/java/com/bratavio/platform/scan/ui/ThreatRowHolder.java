package com.bratavio.platform.scan.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one threat row (list_item_icon_three_text_ignore_and_uninstall_buttons), filled in by
 * the adapter that inflates the row.
 */
public class ThreatRowHolder extends RecyclerView.ViewHolder {
    public ImageView iconImage;
    public TextView subtitleText;
    public TextView detailText;
    public TextView countText;
    public TextView titleText;
    public ViewGroup container;
    public CheckBox enabledCheckBox;
    public CheckBox checkBox;
    public Button actionButton;
    public Button removeButton;

    public ThreatRowHolder(View itemView) {
        super(itemView);
    }
}
