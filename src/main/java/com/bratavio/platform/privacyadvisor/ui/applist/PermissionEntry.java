/*
 * Abstract base for list entries that hold a label and report a count through getCount.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

public abstract class PermissionEntry extends ConfigFlags {
    String label = "";

    public abstract int getCount();

    PermissionEntry(String label) {
        this.label = label;
    }
}
