/*
 * Row holder for the app list that keeps the owning AppListFragment plus icon, title and arrow
 * views; the constructor sets only the fragment, leaving the three views null until assigned.
 */
package com.bratavio.platform.appaccess.intruder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder extends RecyclerView.ViewHolder {

    final AppListFragment hostFragment;
    ImageView iconView;
    TextView titleView;
    ImageView arrowView;

    public AppViewHolder(AppListFragment applistfragment, View view)
    {
        super(view);
        hostFragment = applistfragment;
    }
}
