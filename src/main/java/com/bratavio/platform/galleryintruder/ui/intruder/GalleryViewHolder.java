/*
 * Holds the views of one gallery cell and the owning fragment; the constructor stores only the
 * fragment and leaves thumbnail, title, subtitle and selection frame null.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class GalleryViewHolder extends RecyclerView.ViewHolder {

  ImageView thumbnail;
  TextView title;
  TextView subtitle;
  FrameLayout selectionFrame;
  final IntruderGalleryFragment fragment;

  public GalleryViewHolder(IntruderGalleryFragment fragment, View itemView) {
    super(itemView);
    this.fragment = fragment;
  }
}
