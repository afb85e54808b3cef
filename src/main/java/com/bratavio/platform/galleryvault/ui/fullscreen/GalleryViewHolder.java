package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * Holds one cell view. The constructor leaves thumbnail null, so the caller must set it.
 */
class GalleryViewHolder extends RecyclerView.ViewHolder
{
	 
    final FullScreenGalleryFragment fragment;

	public ImageView thumbnail;
    public GalleryViewHolder(FullScreenGalleryFragment fragment, View  vg)
    {
        super(vg);
        this.fragment=fragment;
     
    }
}
