/*
 * Wraps a call to AppListFragment.removeItem at a position fixed at construction, so the removal
 * can be run later as a Runnable.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class AppRemoveRunnable implements Runnable
{
    final AppListFragment owner;
    final int position;
    
    AppRemoveRunnable(final AppListFragment owner,
            final int position)
    {
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void run()
    {
        this.owner.removeItem(this.position);
        
    }
}
