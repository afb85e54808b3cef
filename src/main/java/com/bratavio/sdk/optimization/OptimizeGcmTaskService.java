/*
 * Runs scheduled work on devices older than Lollipop, where OptimizeController targets this
 * service, by passing the job id carried in the task tag to processEvent.
 */
package com.bratavio.sdk.optimization;

import android.util.Log;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

public class OptimizeGcmTaskService extends GcmTaskService
{
    @Override
    public void onInitializeTasks()
    {
    }

    @Override
    public int onRunTask(TaskParams taskParams)
    {
        try
        {
            // A tag that is not a number throws here and is only logged.
            int jobId = Integer.parseInt(taskParams.getTag());
            LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeGcmTaskService: onRunTask : " + jobId);
            OptimizeController.processEvent(getApplicationContext(), jobId);
        }
        catch (Exception e)
        {
            LogHelper.logException("OptimizationSdk", Log.WARN, "OptimizeGcmTaskService: Error onRunTask", e);
        }

        // 0 is returned even after an exception.
        return 0;
    }
}
