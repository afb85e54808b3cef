package com.bratavio.platform.privacyadvisor.ui.applist;

// A section header entry in the list of apps
class AppSectionHeader extends PermissionEntry {
    public AppSectionHeader(String label) {
        super(label);
    }

    /**
     * A header always occupies exactly one row, whatever its label.
     */
    @Override
    public int getCount() {
        return 1;
    }
}
