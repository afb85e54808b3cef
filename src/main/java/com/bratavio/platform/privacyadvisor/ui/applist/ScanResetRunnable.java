/*
 * Rewinds the ScanTask's currentIndex to 0 and then calls setupViews, so the views are rebuilt
 * with the index already reset.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class ScanResetRunnable implements Runnable
{
    final ScanTask owner;
    
    ScanResetRunnable(final ScanTask owner) {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        this.owner.currentIndex = 0;
        this.owner.setupViews();
    }
}
