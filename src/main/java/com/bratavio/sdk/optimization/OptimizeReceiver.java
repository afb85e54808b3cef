package com.bratavio.sdk.optimization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

/**
 * Registered by OptimizeController while optimize-on-screen-on/off is on: a screen change
 * (re)starts the delayed optimize job 381. Also declared in the manifest for the alarm that stands
 * in for the job where JobScheduler is not used (action com.bratavio.sdk.optimization.action).
 */
public class OptimizeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || intent.getAction() == null)
        {
            return;
        }
        String action = intent.getAction();
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeReceiver: onReceive : " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action))
        {
            OptimizeController.handleScreenEvent(context, action);
        }
        else if ("com.bratavio.sdk.optimization.action".equals(action))
        {
            OptimizeController.processEvent(context, intent.getIntExtra("JOB_ID", -1));
        }
    }
}
