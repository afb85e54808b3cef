/*
 * Holds the views of one cell in the vault media grid, along with the fragment that owns the grid.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for items in the vault media grid.
 */
class ItemViewHolder extends RecyclerView.ViewHolder 
{
	final VaultGalleryFragment owner;
	/**
	 * Left null by the constructor; the adapter assigns each view right after inflating the cell.
	 */
	public FrameLayout imageFrame;
	public TextView dateText;
	public ImageView thumbnail;
	public ImageView videoIcon;

	public ItemViewHolder(VaultGalleryFragment fragment, View itemView)
	{
		super(itemView);
		owner = fragment;
	}
}
