/*
 * Shows either the fragment's empty-state view or its subtext, depending on whether the app list
 * adapter holds any items.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class ListVisibilityRunnable implements Runnable {
    final AppListFragment owner;

    ListVisibilityRunnable(AppListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing unless both views and the adapter already exist on the fragment.
        if (this.owner.blankView != null && this.owner.subtextView != null && this.owner.adapter != null) {
            // With items, the blank view is hidden (GONE) and the subtext shown; with none, the
            // reverse.
            if (this.owner.adapter.getItemCount() > 0) {
                this.owner.blankView.setVisibility(8);
                this.owner.subtextView.setVisibility(0);
                return;
            }
            this.owner.blankView.setVisibility(0);
            this.owner.subtextView.setVisibility(8);
        }
    }
}
