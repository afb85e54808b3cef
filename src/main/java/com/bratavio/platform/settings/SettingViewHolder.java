/*
 * Base holder for one row of a settings list. Subclasses fill the row from an item in bind and
 * control its enabled and clickable state. The activated state is shared and is applied straight
 * to the row view.
 */
package com.bratavio.platform.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SettingViewHolder extends RecyclerView.ViewHolder {
  public SettingViewHolder(View v) {
    super(v);
  }

  public abstract void bind(SettingsItem settingsItem, View.OnClickListener onClickListener);

  public abstract void setEnabled(boolean enabled);

  public abstract void setClickable(boolean clickable);

  /**
   * Shows the item's checked state as the row's activated state.
   */
  public void setActivated(boolean activated) {
    itemView.setActivated(activated);
  }
}
