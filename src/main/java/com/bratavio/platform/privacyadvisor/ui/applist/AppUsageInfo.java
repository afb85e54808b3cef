/*
 * Immutable row data that ties one app, by package name and display label, to a permission name,
 * and keeps a reference to the list fragment that created it.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class AppUsageInfo extends ConfigFlags {
    public final String appLabel;
    final AppListFragment owner;
    public final String packageName;
    public final String permissionName;

    public AppUsageInfo(AppListFragment owner, String pkgname, String label, String permissionName) {
        this.owner = owner;
        this.packageName = pkgname;
        this.appLabel = label;
        this.permissionName = permissionName;
    }
}
