package com.bratavio.platform.documentvault.ui.filelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for the RecyclerView items, avoiding the usage
 * of findViewById() multiple times.
 *
 */
class FileViewHolder2 extends RecyclerView.ViewHolder 
{
    public TextView nameView;

    public ImageView icon;
    public FrameLayout container;

    /**
     * Constructor
     * @param itemView {@link View} of the list item.
     */
    public FileViewHolder2(View itemView) {
        // The constructor sets no fields. Whoever creates the holder must assign nameView, icon
        // and container before binding.
        super(itemView);
    }

}
