/*
 * Manages this app's role as the platform default SMS handler, a role that exists only from API 19
 * (KitKat). isDefaultSmsApp compares the app's own package name with the one Telephony reports.
 * requestDefaultSmsApp uses that check to decide whether to enable the app's SMS, MMS, activity
 * and quick-response components and open the system dialog that asks the user to switch.
 * disableSmsReceivers turns those four components off again, but only while the app holds the
 * default role. All context access goes through the ApplicationManager singleton, which must be
 * ready before any method runs.
 */
package com.bratavio.platform.defaultsmsapp;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.support.v4.app.Fragment;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.defaultsmsapp.receivers.IncomingMmsMonitorKitkat;
import com.bratavio.platform.defaultsmsapp.receivers.IncomingSmsMonitorKitkat;
import com.bratavio.platform.defaultsmsapp.receivers.QuickResponseMonitorKitkat;
import com.bratavio.platform.defaultsmsapp.ui.activities.ScrSdDefaultSmsAppActivity;

public class DefaultSmsAppHelper
{
    /**
     * Shadowed by the local variables of the same name in getDefaultSmsPackage and
     * isDefaultSmsApp, which read and write only their locals.
     */
    public static String defaultSmsPackage = new String();

    /**
     * Does nothing below API 19 or when the app is already default. Otherwise it enables the
     * components first, so they are active if the user accepts, then starts the system dialog; the
     * user's answer arrives in the caller fragment's onActivityResult under requestCode. The
     * components stay enabled if the user declines.
     */
    public void requestDefaultSmsApp(Fragment caller, int requestCode)
	{
        if (DeviceInfo.isKitKatOrLater())
		{
            if (!isDefaultSmsApp())
			{
                enableSmsReceivers();

                // launch intent to set as default sms app
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                // The extra names the package that should become default, taken here from the
                // application's own context.
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,ApplicationManager.getInstance().getContext().getPackageName());
                caller.startActivityForResult(intent, requestCode);
            }
        }
    }

	/**
	 * Returns the empty string below API 19; from API 19 it returns the platform value, which can
	 * be null when no default is set.
	 */
	@TargetApi(19)
    public String getDefaultSmsPackage()
	{
        String defaultSmsPackage = "";

        //okay from 4.4, fetch default sms app
        if (DeviceInfo.isKitKatOrLater())
		{
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ApplicationManager.getInstance().getContext());
        }
        return defaultSmsPackage;
    }

    /**
     * Has no version check and does not read the current state: all four components are set to
     * ENABLED on every call, which is idempotent. DONT_KILL_APP keeps the running process alive
     * across the change.
     */
    public void enableSmsReceivers()
	{
        //enable the sms/mms receivers and default sms app components
        Context context = ApplicationManager.getInstance().getContext();
        ComponentName inSmsComponentName = new ComponentName(context,IncomingSmsMonitorKitkat.class);
        context.getPackageManager().setComponentEnabledSetting (inSmsComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName inMmsComponentName = new ComponentName(context,IncomingMmsMonitorKitkat.class);
        context.getPackageManager().setComponentEnabledSetting (inMmsComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName siqActitivityComponentName = new ComponentName(context,ScrSdDefaultSmsAppActivity.class);
        context.getPackageManager().setComponentEnabledSetting (siqActitivityComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName qrActivityComponentName = new ComponentName(context,QuickResponseMonitorKitkat.class);
        context.getPackageManager().setComponentEnabledSetting (qrActivityComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void disableSmsReceivers()
	{
        //disable dead time receivers of sms if we are default app
        Context context = ApplicationManager.getInstance().getContext();
        // Acts only when this app is default; otherwise every component is left as it is. Each
        // component's current setting is read first, so a write happens only when the component is
        // not already DISABLED.
        if (DeviceInfo.isKitKatOrLater())
		{
            if (isDefaultSmsApp())
			{
                PackageManager pm = context.getPackageManager();
                ComponentName inSmsComponentName = new ComponentName(context, IncomingSmsMonitorKitkat.class);
                              
                if(pm.getComponentEnabledSetting(inSmsComponentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                	pm.setComponentEnabledSetting(inSmsComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                pm = context.getPackageManager();
                ComponentName inMmsComponentName = new ComponentName(context, IncomingMmsMonitorKitkat.class);
                              
                if(pm.getComponentEnabledSetting(inMmsComponentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                	pm.setComponentEnabledSetting(inMmsComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                
                pm = context.getPackageManager();
                ComponentName siqActitivityComponentName = new ComponentName(context, ScrSdDefaultSmsAppActivity.class);
                              
                if(pm.getComponentEnabledSetting(siqActitivityComponentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                	pm.setComponentEnabledSetting(siqActitivityComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                
                pm = context.getPackageManager();
                ComponentName qrActivityComponentName = new ComponentName(context, QuickResponseMonitorKitkat.class);
                              
                if(pm.getComponentEnabledSetting(qrActivityComponentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                	pm.setComponentEnabledSetting(qrActivityComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
    
    /**
     * True exactly on API 19 and later, the same test that gates the other methods.
     */
    public boolean isSmsSupported()
	{
		return DeviceInfo.isKitKatOrLater();
	}
            
			
    /**
     * Returns false below API 19, when the platform reports no default (null), or when another
     * package is default; it returns true only when the default equals this app's package name.
     */
    public boolean isDefaultSmsApp ()
	{
        boolean isDefaultSmsApp = false;
        //okay from 4.4, put logic for default sms app
        if (DeviceInfo.isKitKatOrLater())
		{
            Context context = ApplicationManager.getInstance().getContext();
            String defaultSmsPackage = getDefaultSmsPackage();
            if (defaultSmsPackage != null)
			{
                if (context.getPackageName().equals(defaultSmsPackage))
				{
                    isDefaultSmsApp = true;
                }
            }
        }
        return isDefaultSmsApp;
    }
}
