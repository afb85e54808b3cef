/*
 * Binds a drop-down settings row. It binds the description parts first, then gives the spinner its
 * adapter, listener and starting selection from the item. A tap anywhere on the row opens the
 * spinner when the item's enabled2 flag is true.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.Spinner;

public class SpinnerViewHolder extends DescriptionViewHolder implements View.OnClickListener {
  public final Spinner spinner;

  public SpinnerViewHolder(View v) {
    super(v);
    spinner = (Spinner) v.findViewById(com.bratavio.platform.ui.IdRes.spItems);
  }

  @Override
  public void bind(SettingsItem settingsItem, View.OnClickListener onClickListener) {
    super.bind(settingsItem, onClickListener);
    // The bound item is read as SpinnerItemData, so any other item type fails this cast.
    final SpinnerItemData sid = (SpinnerItemData) settingsItem;
    spinner.setAdapter(sid.adapter);
    spinner.setOnItemSelectedListener(sid.selectionListener);
    spinner.setSelection(sid.selection);
    itemView.setOnClickListener(this);
    // The item is kept as the tag so that onClick can read its enabled2 flag later.
    itemView.setTag(settingsItem);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    spinner.setEnabled(enabled);
  }

  @Override
  public void onClick(View view) {
    if (((SpinnerItemData) view.getTag()).enabled2) {
      spinner.performClick();
    }
  }
}
