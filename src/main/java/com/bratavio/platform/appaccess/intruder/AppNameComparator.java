/*
 * Orders AppInfo entries by package name, ignoring case, rather than by the app label; compare
 * casts both raw arguments, so any other element type throws ClassCastException.
 */
package com.bratavio.platform.appaccess.intruder;

import java.util.Comparator;

/**
 * Comparator which sorts AppInfo List alphabetically by package name, ignoring case
 */
class AppNameComparator implements Comparator {
  final AppListFragment dialog;

  AppNameComparator(AppListFragment appAccessDialog) {
    this.dialog = appAccessDialog;
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    AppInfo appInfo1 = (AppInfo) obj1;
    AppInfo appInfo2 = (AppInfo) obj2;

    return compareNames(appInfo1, appInfo2);
  }

  public int compareNames(AppInfo appInfo1, AppInfo appInfo2) {
    return appInfo1.packageName.compareToIgnoreCase(appInfo2.packageName);
  }
}
