/*
 * Holds the icon ImageView of one app cell. It is found once when the holder is created, so
 * binding does not search the view tree each time.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bratavio.platform.floatingwindow.ViewIds;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView;

    public AppViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(ViewIds.ivApp);
    }
}
