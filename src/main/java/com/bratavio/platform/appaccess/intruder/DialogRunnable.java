/*
 * Runnable that, when run, calls runDelayedSearch on the AppListFragment it was built with.
 */
package com.bratavio.platform.appaccess.intruder;

class DialogRunnable implements Runnable {
  final AppListFragment dialog;

  DialogRunnable(AppListFragment appAccessDialog) {
    this.dialog = appAccessDialog;
  }

  @Override
  public void run() {
    dialog.runDelayedSearch();
  }

}
