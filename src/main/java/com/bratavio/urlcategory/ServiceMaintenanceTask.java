/*
 * Timer task that refreshes the engine's domain hierarchy and then its cache, in that order, each
 * time it fires.
 */
package com.bratavio.urlcategory;

import java.util.TimerTask;

class ServiceMaintenanceTask extends TimerTask
{
    final UrlCatEngine updater;

    ServiceMaintenanceTask(UrlCatEngine updater)
    {
        this.updater = updater;
    }

    @Override
    public void run()
    {
        updater.refreshHierarchy();
        updater.refreshCache();
    }
}
