/*
 * Holds the single ImageView of a switch cell, found once when the holder is created. The field is
 * public and not final, so it can be reassigned.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bratavio.platform.floatingwindow.ViewIds;

public class SwitchViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(ViewIds.imageView);
    }
}
