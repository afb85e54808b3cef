/*
 * Holds one system gallery item's thumbnail, title, selection frame and check views plus its
 * owning fragment; the constructor sets none of the views, so callers must assign them.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class MediaViewHolder extends RecyclerView.ViewHolder{

    public ImageView thumbView;
    public TextView titleView;
    public FrameLayout selectionFrame;
    public ImageView checkView;
    final SystemGalleryFragment owner;
    public MediaViewHolder(SystemGalleryFragment owner, View itemView) {
        super(itemView);
        this.owner=owner;
    }
}
