/*
 * Public entry point for the optimization SDK: each method that takes a context throws
 * IllegalArgumentException when it is null, then hands the call unchanged to OptimizeController,
 * which holds all state.
 */
package com.bratavio.sdk.optimization;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

import java.util.ArrayList;

public class OptimizeFacade
{
    /**
     * screenOnOrOff 0 sets only the on delay, 1 only the off delay, and any other value both;
     * delays are in milliseconds, since they are added to the current time.
     */
    public static void startOptimizeOnScreenOnOff(Context context, int screenOnOrOff, long onDelay, long offDelay)
    {
        if (context == null)
            throw new IllegalArgumentException("null context");
        OptimizeController.startOptimizeOnScreenOnOff(context, screenOnOrOff, onDelay, offDelay);
    }

    public static void stopOptimizeOnScreenOnOff(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException("null context");
        OptimizeController.stopOptimizeOnScreenOnOff(context);
    }

    public static void calculateRespawningApps(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException("null context");
        OptimizeController.calculateRespawningApps(context);
    }

    public static ArrayList<String> getAppsByType(Context context, int type)
    {
        if (context == null)
            throw new IllegalArgumentException("null context");
        return OptimizeController.getAppsByType(context, type);
    }

    /**
     * Takes no context, so unlike the others it checks nothing before delegating.
     */
    public static void addExcludedApp(String appPackageName)
    {
        OptimizeController.addExcludedApp(appPackageName);
    }

    public static void copyLegacyData(Context context, DatabaseWrapper legacyDb)
    {
        if (context == null)
            throw new IllegalArgumentException("null context");
        OptimizeController.copyLegacyData(context, legacyDb);
    }
}
