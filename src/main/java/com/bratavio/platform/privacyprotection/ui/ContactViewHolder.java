package com.bratavio.platform.privacyprotection.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a list item with texts, an icon and two buttons.
 * 
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {

  /**
   * The constructor looks up no views; each field stays null until the caller assigns it.
   */
  public TextView titleView;
  public TextView subtitleView;
  public TextView detailView;
  public TextView statusView;
  public ImageView iconView;
  public Button primaryButton;
  public Button secondaryButton;

  public ContactViewHolder(View itemView) {
    super(itemView);
  }

}
