/*
 * Timer task that, each time it fires, asks the given controller to check whether the primary
 * server is available.
 */
package com.bratavio.urlcategory;

import java.util.TimerTask;

class DomainCleanupTask extends TimerTask
{
    final UrlCategoryController cache;

    DomainCleanupTask(UrlCategoryController domainCache)
    {
        this.cache = domainCache;
    }

    @Override
    public void run()
    {
        cache.checkPrimaryServerAvailability();
    }
}
