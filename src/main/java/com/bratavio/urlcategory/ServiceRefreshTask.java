/*
 * Timer task whose only action on each run is calling the engine's isReady.
 */
package com.bratavio.urlcategory;

import java.util.TimerTask;

class ServiceRefreshTask extends TimerTask
{
    final UrlCatEngine updater;

    ServiceRefreshTask(UrlCatEngine updater)
    {
        this.updater = updater;
    }

    @Override
    public void run()
    {
        updater.isReady();
    }
}
