package com.bratavio.platform.appaccess.intruder;

/**
 * POJO which holds information of one app.
 */
class AppInfo extends com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags {
  String packageName; // Package name of application
  String appLabel; // Application name
  boolean checked; // Marks application as selected
  boolean selected = false;
  String category;

  /**
   * AppInfo constructor
   */
  public AppInfo(String packageName, String appLabel, boolean isLocked) {
    this.packageName = packageName;
    this.appLabel = appLabel;
    // This constructor leaves selected false and category null.
    checked = isLocked;
  }

  /**
   * AppInfo constructor
   * 
   * @param packageName
   * @param appLabel
   * @param checked
   * @param selected
   * @param category
   */
  public AppInfo(String packageName, String appLabel, boolean checked, boolean selected, String category) {
    this.packageName = packageName;
    this.appLabel = appLabel;
    this.checked = checked;
    this.selected = selected;
    this.category = category;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  /**
   * Two apps are equal when label and package joined by "." match; a null field joins as the text
   * "null".
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    else if (obj instanceof AppInfo) {
      AppInfo otherApp = (AppInfo) obj;
      String thisAppName = this.appLabel + "." + this.packageName;
      String otherAppName = otherApp.appLabel + "." + otherApp.packageName;
      return thisAppName.equals(otherAppName);
    }
    return false;
  }
}
