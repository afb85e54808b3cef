package com.bratavio.sdk.optimize;

import android.content.Context;

import java.util.ArrayList;

/**
 * This class provides interface to interact with OptimizeCoreSDK library
 */
public class OptimizeManager {

    /**
     * Returns {@link RamInfo} class model through which requested
     * memory info of device can be provided.
     *
     * Calling this method on UIThread won't be a problem,
     * it does not require calling on background thread though.
     *
     * @param appContext application context.
     * @return RamInfo - model contains memory info.
     */
    public static RamInfo getMemoryInfo(Context appContext) {
        // This is a static pass-through; all the logic lives in OptimizeController.
        return OptimizeController.getMemoryInfo(appContext);
    }

    /**
     * Tries to stop running application processes.
     *
     * Attention: The call to this method will block until the task
     * is completed, so call it on background thread.
     *
     * @param context Base Context.
     * @param appsToIgnore List of apps user want not to be killed.
     * @param aggressiveKill Pass as true if system apps are to be killed as well.
     * @throws InterruptedException This method will throw interrupted exception when the thread
     * on which this call is being made will get interrupt.
     */
    public static void killRunningApps(Context context, ArrayList<String> appsToIgnore,
                                       boolean aggressiveKill) throws InterruptedException {
        // This throws RuntimeException on the main thread, and InterruptedException if the thread
        // is interrupted between packages. A null appsToIgnore means no package is ignored.
        OptimizeController.killRunningApps(context, appsToIgnore, aggressiveKill);
    }
}
