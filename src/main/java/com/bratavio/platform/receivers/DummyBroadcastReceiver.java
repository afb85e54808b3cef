package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Receiver that disables its own component as soon as it
 * receives a broadcast.
 * 
 */
public class DummyBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		LogHelper.log("GENERAL", 1, "Dummy broadcast received");
		// The receiver turns itself off on any broadcast, so it stays enabled only until the next
		// one arrives.
		disableReceiver();
	}
	
	/**
	 * Enables the DummyBroadcast's receiver component, so as to enable 
	 * capturing broadcasts
	 */
	public static void enableReceiver()
	{
		Context context = ApplicationManager.getInstance().getContext();
		
		ComponentName dummyReceiver = new ComponentName(context, DummyBroadcastReceiver.class);
		// DONT_KILL_APP keeps the app process alive through the state change; the context comes
		// from ApplicationManager, not from a caller.
		context.getPackageManager().setComponentEnabledSetting(dummyReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Disables the DummyBroadcast's receiver component, so as to stop
	 * capturing broadcasts
	 */
	public static void disableReceiver()
	{
		Context context = ApplicationManager.getInstance().getContext();
		
		ComponentName dummyReceiver = new ComponentName(context, DummyBroadcastReceiver.class);
		context.getPackageManager().setComponentEnabledSetting(dummyReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
