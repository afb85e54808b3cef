/*
 * Runnable that reacts to SIM presence and SIM changes. Unless it comes from the service, it
 * refreshes telephony data and, when the app is activated on the server, stops or pauses each
 * policy-enabled SIM-related feature depending on IMSI presence. Then, when feature 3 is running
 * and there is no shutdown, phone block or airplane mode, it hands SIM change checking to
 * AntitheftUtil and sleeps.
 */
package com.bratavio.platform.utils;

import android.Manifest;
import android.os.Build;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.receivers.ShutDownReceiver;

import java.util.ArrayList;

public class SimChangeDetector implements Runnable
{
	/**
	 * When true, run skips the vital-info refresh and the feature switching and goes straight to
	 * the SIM change checks.
	 */
	private boolean fromService; 
	/**
	 * isThreadAlive reads this, so the code that starts this runnable must store its thread here
	 * for that check to mean anything.
	 */
	public static Thread thread;
	
	public SimChangeDetector(boolean fromService)
	{
		this.fromService = fromService;
	}
	
	public static boolean isThreadAlive(){
		
		return (thread != null) ? thread.isAlive() : false;
	}
	
	@Override
	public void run()
	{
		LogHelper.log("SIM MONITOR", 1,"SimChangeDetector: starting thread: From service : " + fromService);
		// Above KitKat the run first waits 15 seconds; an interrupt ends the wait early and the
		// run carries on.
		if(isLollipop()){
			try {
				LogHelper.log("SIM MONITOR",1, "SimChangeDetector: isLollipop so waiting:");
				Thread.sleep(15000);
			} catch (InterruptedException e) {	}
		}else{
			LogHelper.log("SIM MONITOR",1, "SimChangeDetector: Not lollipop so not waiting:");
		}
		
		// Without READ_PHONE_STATE the run returns at once and skips every later step, including
		// the SIM change checks.
		if(!PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})){
			return;
		}
		
		if(!fromService){
			TelephonyInfo.getVitalInfo2(ApplicationManager.getAppContext());
			LogHelper.log("SIM MONITOR",1, "SimChangeDetector: Vital info fetched:");

			EventSource licenseInfo= ApplicationManager.getInstance().getBuildInfo();
			
			if(licenseInfo == null){
				LogHelper.log("SIM MONITOR",1, "SimChangeDetector: license info is null:");
				return;
			}
			
			boolean isAppActivated = licenseInfo.isActivatedOnServer();
			
			LogHelper.log("SIM MONITOR",1, "SimChangeDetector: isAppActivated:"+isAppActivated);
			
			if(isAppActivated)
			{
				// Features 26 and 22 are always listed. Features 4 and 5 are added only when
				// feature 5 is supported and call blocking is enabled, so the list holds either 2
				// or 4 ids.
				ArrayList<Integer> arr = new ArrayList<Integer>();
				arr.add(Integer.valueOf(26));
				arr.add(Integer.valueOf(22));
				
				if(ApplicationManager.getInstance().isFeatureSupported(5) && CallBlockUtil.isCallBlockingEnabled())
				{
					LogHelper.log("SIM MONITOR",1, "DND services running");
					arr.add(Integer.valueOf(4));
					arr.add(Integer.valueOf(5));
				}
				else
				{
					LogHelper.log("SIM MONITOR",1, "Call Block not added");
				}
				LogHelper.log("SIM MONITOR",1, "Total sim-services running:"+arr.size());
				
				// With no IMSI, each listed feature that the policy handler enables is stopped;
				// with an IMSI present, those same features go to pauseFeature.
				if(!TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).hasImsi())
				{
					LogHelper.log("SIM MONITOR",1, "Stopping Sim-Related services as no sim present");
					
					for(int i : arr)
					{
						if(ApplicationManager.getInstance().getPolicyHandler().isEnabled(i))
						{
							LogHelper.log("SIM MONITOR",1, "Stopping Sim-Related service:"+i+" as it is Licensed");
							ApplicationManager.getInstance().stopFeature(i);
						}
					}
					
				}
				else
				{
					LogHelper.log("SIM MONITOR",1, "Starting Sim-Related services as sim present");
					for(int i : arr)
					{
						if(ApplicationManager.getInstance().getPolicyHandler().isEnabled(i))
						{
							LogHelper.log("SIM MONITOR",1, "Starting Sim-Related service:"+i+" as it is Licensed");
							ApplicationManager.getInstance().pauseFeature(i);
						}
					}
					
				}
				
			}
			else
			{
				LogHelper.log("SIM MONITOR",1, "SimChangeDetector: Not activated:");
			}
		}
		
		
		
		boolean atServiceRunning = ApplicationManager.getInstance().isFeatureRunning(3);
		boolean isInAirplaneMode = AirplaneModeDetector.isAirplaneModeOn();
		
		LogHelper.log("SIM MONITOR",1, "SimChangeDetector: AT serviceRunning :"+atServiceRunning);
		LogHelper.log("SIM MONITOR",1, "SimChangeDetector: isInAirplaneMode :"+isInAirplaneMode);
		LogHelper.log("SIM MONITOR",1, "SimChangeDetector: AntitheftUtil.isPhoneBlocked() :"+AntitheftUtil.isPhoneBlocked());
		LogHelper.log("SIM MONITOR",1, "SimChangeDetector: ShutDownReceiver.isShuttingDown :"+ShutDownReceiver.isShuttingDown);
		
		/* Perform sim/phone number change logic only if the current operation is not try to lock the phone */
		if( !ShutDownReceiver.isShuttingDown && atServiceRunning && !AntitheftUtil.isPhoneBlocked() && !isInAirplaneMode) 
		{
			LogHelper.log("SIM MONITOR",1, "SimChangeDetectService start()");
	    	
			// When AirplaneModeDetector is enabled, handleSimChangeEvent runs. Otherwise the
			// scenarios are recalculated and the detector is set enabled, so the next run takes
			// the first branch.
			if(AirplaneModeDetector.isEnabled())
			{
				LogHelper.log("SIM MONITOR",1, "Check for sim change");
				AntitheftUtil.handleSimChangeEvent();
			}
			else
			{
				LogHelper.log("SIM MONITOR",1, "Airplane mode was on. chec for sim changes");
				AntitheftUtil.calculateSimChangeScenarios();
				AirplaneModeDetector.setEnabled(true);
			}
			LogHelper.log("SIM MONITOR",1, "SimChangeDetectService final wait to avoid multiple executions");
			try {
				// The run has not returned during this sleep, so a thread running it still counts
				// as alive in isThreadAlive for these 15 seconds.
				Thread.sleep(15000);
			} catch (InterruptedException e) {	}
		}
		else
		{
			LogHelper.log("SIM MONITOR",1, "SimChangeDetectService start() : already running. don't start");
		}
		LogHelper.log("SIM MONITOR",1, "SimChangeDetectService thread finished");
	}
	
	/**
	 * True for any SDK level above KitKat, not only Lollipop.
	 */
	public static boolean isLollipop(){
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
	}
}
