/*
 * Runnable that calls OptimizeManager.killRunningApps with the stored context, null and false,
 * catching InterruptedException and printing its stack trace instead of rethrowing.
 */
package com.bratavio.sdk.optimization;

import android.content.Context;

import com.bratavio.sdk.optimize.OptimizeManager;

final class BackgroundSyncTask implements Runnable
{
    final Context	context;

    BackgroundSyncTask (Context context)
    {
        this.context = context;
    }

    @Override
    public void run ()
    {
        try
        {
            OptimizeManager.killRunningApps(this.context, null, false);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
