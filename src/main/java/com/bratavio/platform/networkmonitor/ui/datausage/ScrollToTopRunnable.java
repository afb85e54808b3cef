/*
 * Switches an AppWiseUsageFragment between its blank view and its usage list with the two usage
 * labels, depending on whether the adapter has items.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.View;

/**
 * Runnable implementation responsible to show blank view and
 * to hide view (recyclerView and textViews) when adapter is empty.
 *
 */
class ScrollToTopRunnable implements Runnable {
    final AppWiseUsageFragment fragment;

    ScrollToTopRunnable(AppWiseUsageFragment viewsFragment) {
        this.fragment = viewsFragment;
    }

    @Override
    public void run() {
        // A null adapter counts the same as an adapter with zero items.
        if ((fragment.adapter == null) || (fragment.adapter.getItemCount() <= 0)) {
            // Each view is checked for null on its own, so views that are missing are skipped and
            // the rest still change.
            if (fragment.blankView != null) {
                fragment.blankView.setVisibility(View.VISIBLE);
            }

            if (fragment.recyclerView != null) {
                fragment.recyclerView.setVisibility(View.GONE);
            }

            if (fragment.wifiUsageText != null) {
                fragment.wifiUsageText.setVisibility(View.GONE);
            }

            if (fragment.dataUsageText != null) {
                fragment.dataUsageText.setVisibility(View.GONE);
            }

        } else {
            // Both sides are set explicitly in either branch, so repeated runs stay consistent
            // when the adapter goes from empty to filled and back.
            if (fragment.blankView != null) {
                fragment.blankView.setVisibility(View.GONE);
            }

            if (fragment.recyclerView != null) {
                fragment.recyclerView.setVisibility(View.VISIBLE);
            }

            if (fragment.wifiUsageText != null) {
                fragment.wifiUsageText.setVisibility(View.VISIBLE);
            }

            if (fragment.dataUsageText != null) {
                fragment.dataUsageText.setVisibility(View.VISIBLE);
            }
        }
    }
}
