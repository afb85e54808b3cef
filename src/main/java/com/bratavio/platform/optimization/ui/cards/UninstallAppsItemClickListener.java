/*
 * Toggles an app's selected flag in the card's appList when its row is clicked and mirrors the new
 * flag onto the row's checkbox.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.optimization.ViewIds;

class UninstallAppsItemClickListener implements View.OnClickListener {

  final UninstallAppsCard card;

  UninstallAppsItemClickListener(UninstallAppsCard card) {
    this.card = card;
  }

  @Override
  public void onClick(View v) {
    // A click that arrives before the card has an app list is logged and ignored.
    if (null == card.appList) {
      LogHelper.log(
          "OPTIMIZATION",
          Log.WARN,
          "UninstallAppsCard: item onClick: app list is null");
      return;
    }
    // The clicked view's tag must be an Integer index into appList. An index at or past the list
    // size is ignored without any change.
    int index = (Integer) v.getTag();
    if (index < card.appList.size()) {
      AppInfo2 info = (AppInfo2) card.appList.get(index);
      info.selected = !info.selected;
      CheckBox cb = (CheckBox) v.findViewById(ViewIds.cbSelected);
      cb.setChecked(info.selected);
      LogHelper.log(
          "OPTIMIZATION",
          1,
          "UninstallAppsCard: clicked on " + info.packageName);
    }

  }

}
