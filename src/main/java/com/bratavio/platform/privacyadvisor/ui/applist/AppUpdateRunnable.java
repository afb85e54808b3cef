/*
 * Runs a deferred insert or replace of one AppUsageInfo in an AppListFragment, carrying everything
 * it needs in final fields.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.privacy.AppPermissionRecord;

import java.util.List;

class AppUpdateRunnable implements Runnable
{
    final AppListFragment owner;
    final int position;
    final AppUsageInfo item;
    final List list;
    final AppPermissionRecord app;
    
    AppUpdateRunnable(final AppListFragment owner,
            final int position,
            final AppUsageInfo item,
            final List list,
			final AppPermissionRecord app1)
    {
        this.owner = owner;
        this.position = position;
        this.item = item;
        this.list = list;
        this.app = app1;
    }
    
    @Override
    public void run()
    {
        // A negative position selects insertion and any other value selects replacement. Either
        // way the target index is where app sits in list, not position itself, and indexOf yields
        // -1 when app is absent.
        if (this.position < 0)
        {
            LogHelper.log("PRIVACY ADVISOR", 3,
                    "PAAppList - > Adding new app to list");
            this.owner.insertItem(this.item, this.list.indexOf(this.app));
        }
        else
        {
            LogHelper.log("PRIVACY ADVISOR", 3,
                    "PAAppList - > Updating new app to list");
            this.owner.replaceItem(this.item, this.list.indexOf(this.app));
        }
        
    }
}
