/*
 * Shows either the host's empty-state view or its subtext, depending on whether the permission
 * adapter holds any items.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class EmptyStateRunnable implements Runnable {
    final AppDetailsHost owner;

    EmptyStateRunnable(AppDetailsHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing unless both views and the adapter already exist on the host.
        if (this.owner.blankView != null && this.owner.subtextView != null && this.owner.permissionAdapter != null) {
            // With items, the blank view is hidden (GONE) and the subtext shown; with none, the
            // reverse.
            if (this.owner.permissionAdapter.getItemCount() > 0) {
                this.owner.blankView.setVisibility(8);
                this.owner.subtextView.setVisibility(0);
                return;
            }
            this.owner.blankView.setVisibility(0);
            this.owner.subtextView.setVisibility(8);
        }
    }
}
