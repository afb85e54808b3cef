/*
 * Passes the position chosen in an AdapterView to the fragment's setSortMode; clearing the
 * selection leaves the sort mode as it was.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;

class InstalledAppsSelectionListener implements AdapterView.OnItemSelectedListener {

  final InstalledAppsFragment fragment;

  InstalledAppsSelectionListener(InstalledAppsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    LogHelper.log("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: On items selected pos=" + pos);
    fragment.setSortMode(pos);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Do nothing
  }
}
