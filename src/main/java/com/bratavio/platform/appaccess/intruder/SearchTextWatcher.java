package com.bratavio.platform.appaccess.intruder;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Responsible to take actions on text change event of search box.
 */
class SearchTextWatcher implements TextWatcher {

  final AppListFragment dialog;

  SearchTextWatcher(AppListFragment appAccessDialog) {
    this.dialog = appAccessDialog;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Each edit cancels the running load, clears a selection that may no longer be listed, then
   * starts a new load, so only the latest text produces results.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Cancel existing load task
    if (dialog.loadTask != null) {
      dialog.loadTask.cancel(true);
      dialog.loadTask = null;
    }

    // Deselect previously selected element if any
    if (dialog.lastSelectedId.getSelectedId() != null) {
      dialog.lastSelectedId.clearSelection();
    }

    // Start a new load task
    dialog.loadTask = new AppLoadTask(dialog);
    dialog.loadTask.execute();
  }

  @Override
  public void afterTextChanged(Editable text) {
  }

}
