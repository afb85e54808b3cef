/*
 * Applies the battery-saving settings kept in secure preferences and adds up a time figure for
 * each change that succeeds. The background step turns off Wi-Fi, mobile data and master sync,
 * sets the screen timeout and kills running apps, then stores its total in elapsedTime. The
 * UI-thread step then sets brightness and Bluetooth, adds their share, and pushes the total to the
 * battery UI. Both static calculators catch any exception and return what they summed so far, so a
 * failure partway through gives a partial total.
 */
package com.bratavio.platform.battery.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.lib.apps.util.BluetoothUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.MobileDataHelper;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.battery.alert.BatteryController;

public class PowerSavingTask extends AsyncTask<Boolean, Integer, Void> 
{
	private Context appContext;
	/**
	 * Written on the worker thread in runPowerSaving and read on the UI thread in
	 * finishPowerSaving, which AsyncTask runs only after the background step returns.
	 */
	private int elapsedTime;
    
	public PowerSavingTask()
    {
		this.elapsedTime = 0;
		this.appContext = ApplicationManager.getAppContext();
    }

	// entry function runs on a separate thread
	@Override
	protected Void doInBackground(Boolean... params) 
	{
		return this.runPowerSaving(params);
	}
	
	// entry function runs on the UI thread
	@Override
	protected void onPostExecute(Void result) 
	{
		this.finishPowerSaving(result);
		return;
	}
	
	// function runs on the UI thread
    @Override
    protected void onPreExecute() 
    {
    	LogHelper.log("BATTERY", 3, "PowerSavingTask: preExecute()");
    }

    // pre-set func, time-out etc then Close system sync, wifi, mob+data
	protected Void runPowerSaving(Boolean... params)
	{
        int time = 0;
        // With no argument the task defaults to a forced exit, which is passed to killRunningApps2
        // and selects the 15-app threshold instead of the 5-app one.
        boolean forcedExit = true;
        if(params != null && params.length >= 1)
        {
        	forcedExit = params[0];
        }
        time += PowerSavingTask.computeSavingTime(appContext, forcedExit);
        // Assigned rather than added, so the display share added in finishPowerSaving lands on
        // this background total.
        this.elapsedTime = time;
		return null;
	}
    
	protected void finishPowerSaving(Void res)
	{
		LogHelper.log("BATTERY", 3, "PowerSavingTask: postExecute()");
		
		// set brightness, bluetooth
		this.elapsedTime += PowerSavingTask.computeDisplaySaving(appContext);
		
		// For example, on an API below 21 with default preferences, changed settings, every call
		// succeeding, battery at 70, a forced exit and 20 apps killed: 5 + 10 + 5 = 20 in the
		// background, plus 6 + 2 here, gives 28.
		BatteryUIHelper.updateDischargeDummyTime(this.elapsedTime);
		BatteryController.updateUI2();
		
		return;
	}
	
	public static int computeSavingTime(Context context, boolean forcedExit)
	{
		int time = 0;
		try
		{
			boolean changeWiFi = false;
			boolean changeMobData = false;
			
			// apply the settings only if any of them changed
			boolean settingChnged = BatteryUIHelper.hasAnySettingChanged2();
			// When nothing changed, all radio, sync and timeout steps are skipped and only app
			// killing can add time.
			if(settingChnged)
			{
				boolean wifi = !SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", false); 
				if(wifi)	// disable
				{
					LogHelper.log("BATTERY", 3, "PowerSavingTask: changeWiFi");
					boolean success = WifiHelper.setWifiEnabled2(context, false);
					if(success)
					{
						changeWiFi = true;
					}
				}

				boolean mobile = !SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", false); 
				if(mobile)	// disable
				{
					LogHelper.log("BATTERY", 3, "PowerSavingTask: changeMobileData");
					// On API 21 and above, changeMobData stays false and nothing is added, so sync
					// can still earn its 8 if Wi-Fi was not changed either.
					if (Build.VERSION.SDK_INT >= 21)
					{
						// mobile data is not toggled on API 21 and above
					}
					else
					{
						MobileDataHelper.setMobileDataEnabled(context, false);
						changeMobData = true;
						// Mobile data adds 5 when Wi-Fi was also turned off and 4 when it was not;
						// Wi-Fi adds nothing on its own.
						if(changeWiFi)
						{
							time += 5;
						}
						else
						{
							time += 4;
						}
					}
				}
				LogHelper.log("BATTERY", 1, "PowerSavingTask: changeWiFi=" + changeWiFi
						+ " ,MoData=" + changeMobData + " ,time=" + time);

				boolean sync = !SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", false); 
				if(sync)
				{
					LogHelper.log("BATTERY", 3, "PowerSavingTask: changeSync");
					SystemSettingsHelper.setMasterSync(false);
					// add sync time only if neither wifi nor mobile data was changed
					if(!changeWiFi && !changeMobData)
					{
						time += 8;
						LogHelper.log("BATTERY", 1, "PowerSavingTask: sync=true ,time=" + time);
					}
				}
				
				// set Screen Timeout
				int timeout = SecurePrefs.getInt2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", 30000); 
				LogHelper.log("BATTERY", 1, "PowerSavingTask: changeTimeout:" + timeout);
				boolean timeout_success = BatteryUIHelper.setScreenTimeout(timeout);
				if(timeout_success)
				{
					LogHelper.log("BATTERY", 1, "PowerSavingTask: timeout=true");
					// The level picks the bonus: 75 adds 10, 45 adds 7, and exactly 30 adds 3
					// because the middle band needs more than 30.
					int charge1 = DeviceInfo.getBatteryLevel(context);
					if(charge1 >= 60)
					{
						time += 10;
						LogHelper.log("BATTERY", 1, "PowerSavingTask: batterystate good ,time=" + time);
					}
					else
					{
						if(charge1 > 30)
						{
							time += 7;
							LogHelper.log("BATTERY", 1, "PowerSavingTask: batterystate ok ,time=" + time);
						}
						else
						{
							time += 3;
							LogHelper.log("BATTERY", 1, "PowerSavingTask: batterystate low ,time=" + time);
						}
					}
				}
			}
			
			// kill running apps
			int count = BatteryUIHelper.killRunningApps2(forcedExit);
			// A forced exit needs 15 or more apps killed and a normal exit only 5, so 10 killed
			// apps add 5 only when not forced.
			if(forcedExit && count >= 15)
			{
				time += 5;
				LogHelper.log("BATTERY", 1, "PowerSavingTask: system %cnt>15  ,time=" + time);
			}
			
			if(!forcedExit && count >= 5)
			{
				time += 5;
				LogHelper.log("BATTERY", 1, "PowerSavingTask: !system%cnt>5 ,time=" + time);
			}
		}
		catch (Exception e) 
		{
			LogHelper.log("BATTERY", 5, "PowerSavingTask: doInBkground() exception:" + e);
		}
		
		return time;
	}
	
	public static int computeDisplaySaving(Context context)
	{
		int time = 0;
		try
		{
			// set brightness
			int brightness = SecurePrefs.getInt2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20); 
			LogHelper.log("BATTERY", 1, "PowerSavingTask: setBrightness:" + brightness);
			boolean br_success = BatteryUIHelper.setBrightness2(brightness);
			if(br_success)
			{
				// Brightness adds 6 whenever it is applied, with no check of whether the level
				// actually changed.
				time += 6;
			}

			// As with the other toggles, a false or missing preference means the radio is turned
			// off.
			boolean bluetooth = !SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", false); 
			if(bluetooth)	// disable
			{
				LogHelper.log("BATTERY", 3, "PowerSavingTask: changeBluetooth");
				boolean success = BluetoothUtils.setBluetoothEnabled(false);
				if(success)
				{
					time += 2;
				}
			}
		}
		catch (Exception e) 
		{
			LogHelper.log("BATTERY", 5, "PowerSavingTask: onPostExecute() exception:" + e);
		}
		return time;
	}
}
