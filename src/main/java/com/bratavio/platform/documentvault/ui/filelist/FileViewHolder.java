/*
 * RecyclerView holder with public title, icon and container fields; its constructor passes the row
 * view up and assigns none of them.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class FileViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView icon;
    public FrameLayout container;
    public FileViewHolder(View view) {
        super(view);
    }
}
