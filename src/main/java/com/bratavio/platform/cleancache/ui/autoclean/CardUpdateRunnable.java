/*
 * Posted to the UI thread when a clean ends: it resumes the card animation, clears loading and
 * sets stopRequested, so later setPage calls keep the page.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

class CardUpdateRunnable implements Runnable {

    final CleanCacheCardFragment fragment;

    CardUpdateRunnable(final CleanCacheCardFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.resumeAnimation();
        fragment.setDashboardLoading(false);
        fragment.stopRequested = true;
    }
}
