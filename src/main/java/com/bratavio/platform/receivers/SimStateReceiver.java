/*
 * On a service-state broadcast, judges whether the SIM has settled: ready, absent, or any
 * in-service or out-of-service reading. If it has, and the device is not shutting down, not in
 * airplane mode, not gathering vital telephony info, and no detector thread is alive, it starts a
 * SimChangeDetector thread and refreshes data usage. All other actions are ignored.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.ServiceState;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.alerts.DataNetworkMenuUtil;
import com.bratavio.platform.utils.AirplaneModeDetector;
import com.bratavio.platform.utils.SimChangeDetector;

public class SimStateReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive (Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("android.intent.action.SERVICE_STATE"))
		{
			String stateExtra = intent.getStringExtra("ss");
			// The "ss" extra carries a SIM state string; a null extra yields false.
			boolean isSimStateReadyOrAbsent = isSimStateReady(stateExtra);
			LogHelper.log("SIM MONITOR", 3, "isSimStateReadyOrAbsent : " + isSimStateReadyOrAbsent);

			int simState = intent.getIntExtra("state", ServiceState.STATE_OUT_OF_SERVICE);
			// Both extras default to out-of-service when missing, and out-of-service also counts
			// as settled. An intent carrying neither extra therefore always passes the check
			// below.
			int dataState = intent.getIntExtra("voiceRegState", ServiceState.STATE_OUT_OF_SERVICE);
			LogHelper.log("SIM MONITOR", 3, "SIM STates: " + simState + ":" + dataState);
			if (simState == ServiceState.STATE_IN_SERVICE || simState == ServiceState.STATE_OUT_OF_SERVICE || dataState == ServiceState.STATE_IN_SERVICE || dataState == ServiceState.STATE_OUT_OF_SERVICE)
				isSimStateReadyOrAbsent = true;

			LogHelper.log("SIM MONITOR", 3, "isSimStateReadyOrAbsent : " + isSimStateReadyOrAbsent + ": IsDeviceBooted: " + TelephonyInfo.vitalInfoInProgress);
			if (isSimStateReadyOrAbsent)
			{
				// All four conditions must hold. The isThreadAlive check stops a second detector
				// from starting while the one stored in the shared static thread field still runs.
				if (ShutDownReceiver.isShuttingDown == false && AirplaneModeDetector.isAirplaneModeOn() == false && TelephonyInfo.vitalInfoInProgress == false && SimChangeDetector.isThreadAlive() == false)
				{

					LogHelper.log("SIM MONITOR", 3, "Starting SimStateReceiver Call");

					try
					{
						// SIM CHANGE DETECTOR
						SimChangeDetector.thread = new Thread(new SimChangeDetector(false), "SimChangeDetectService");
						SimChangeDetector.thread.start();
					}
					catch (Exception e)
					{
						LogHelper.log("SIM MONITOR", 5, "Exception: " + e);
					}

					DataNetworkMenuUtil.refreshDataUsage();
				}
				else
				{
					LogHelper.log("SIM MONITOR", 3, "Not calling SimStateReceiver as: " + "isShuttingDown=" + ShutDownReceiver.isShuttingDown + " ,AirplaneModeOn=" + AirplaneModeDetector.isAirplaneModeOn() + " ,isBooted=" + TelephonyInfo.vitalInfoInProgress);
				}
			}
			else
			{
				LogHelper.log("SIM MONITOR", 3, "No need to SimStateReceiver Call");
			}
		}

	}

	/**
	 * Returns true for "READY" or "ABSENT", and also for "LOADED" when the manufacturer is exactly
	 * "HTC", since status keeps its initial true there. Returns false for anything else, including
	 * null.
	 */
	private boolean isSimStateReady (String stateExtra)
	{
		boolean status = true;

		if (("READY".equals(stateExtra)) || ("ABSENT".equals(stateExtra)))
		{
			LogHelper.log("SIM MONITOR", 3, "Sim state isSimStateReadyOrAbsent : " + stateExtra);
			status = true;
		}
		else if (Build.MANUFACTURER.equals("HTC") && "LOADED".equals(stateExtra))
		{
			LogHelper.log("SIM MONITOR", 3, "HTC phone and sim loaded");
		}
		else
		{
			status = false;
		}

		return status;
	}

}
