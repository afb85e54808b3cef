/*
 * Holds the views of one list row plus the SystemFoldersFragment it belongs to; the constructor
 * stores only the fragment, so frame, badge, label, caption and image stay null until they are
 * assigned.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class BottomPanelViewHolder extends RecyclerView.ViewHolder {
    FrameLayout frame;
    public ImageView badge;
    public TextView label;
    public TextView caption;
    public ImageView image;
    final SystemFoldersFragment host;

    public BottomPanelViewHolder(SystemFoldersFragment systemFoldersFragment, View view) {
        super(view);
        this.host = systemFoldersFragment;
    }
}
