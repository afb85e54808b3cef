/*
 * Describes a settings row that holds a drop-down. The constructor builds an adapter over the
 * given labels with a single drop-down layout. It keeps the starting position and the selection
 * listener for a row holder to apply.
 */
package com.bratavio.platform.settings;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.bratavio.platform.ApplicationManager;

public class SpinnerSettingItem extends TextItem {

  public ArrayAdapter<String> adapter;
  public int selectedPosition = 0;
  AdapterView.OnItemSelectedListener itemSelectedListener;

  public SpinnerSettingItem(int id, String title, String[] spinnerText, int selectedPosition, AdapterView.OnItemSelectedListener itemSelectedListener, boolean isEnabled) {
    super(id, title,isEnabled);
    // The adapter gets its context from ApplicationManager rather than from any view or activity.
    adapter = new SpinnerSettingAdapter(ApplicationManager.getInstance().getContext(), com.bratavio.platform.ui.LayoutRes.dropdown_item_single_text_temp, com.bratavio.platform.ui.IdRes.tvTitle, spinnerText);
    // The open drop-down list uses the same row layout as the closed field.
    adapter.setDropDownViewResource(com.bratavio.platform.ui.LayoutRes.dropdown_item_single_text_temp);
    this.selectedPosition = selectedPosition;
    this.itemSelectedListener = itemSelectedListener;
  }

  @Override
  public int getLayoutType() {
    return 7;
  }
}
