/*
 * Static wrappers around CallForwardController for the always-forward call setting: reading
 * whether it is on, reading its number, and switching it on or off. Both switch methods check
 * call-blocker permissions first and return the string "181" if they are missing. Otherwise they
 * send an analytics event, call the controller and return null.
 */
package com.bratavio.platform.alerts;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.resources.CallForwardNumberKeys;
import com.bratavio.platform.callforward.CallForwardController;
import com.bratavio.platform.utils.ResourceUtils;

public class CallForwardUtil {

	public static String getCallForwardNumber() {
		LogHelper.log("CALL_FORWARD", 3, "Call Forward Util-> getCallForwardNumber()");
		boolean isCallFrwdOn = CallForwardController.isForwardAlwaysEnabled();
		LogHelper.log("CALL_FORWARD", 3, "Call Forward Util-> getCallForwardNumber() -> isCallFrwdOn: " + isCallFrwdOn);
		// Returns null when forwarding is off, so callers must treat null as meaning there is no
		// forward number.
		return isCallFrwdOn ? CallForwardController.getAlwaysForwardNumber() : null;
	}

	public static boolean isForwardAlwaysEnabled() {
		LogHelper.log("CALL_FORWARD", 3,"Call Forward Util->  isForwardAlwaysEnabled()");
		return CallForwardController.isForwardAlwaysEnabled();
	}

	public static String activateCallForwardAlways(String number) {
		LogHelper.log("CALL_FORWARD", 3,"Call Forward Util-> activateCallForwardAlways() number: " + number);

		String fcResult = null;

		// The permission check runs before analytics, so a denied request neither sends an event
		// nor reaches the controller.
		if(!CallBlockUtil.arePermissionsGranted()){
			LogHelper.log("CALL_BLOCKER", 1, "event notify for call forword : permission denied");
			return "181";
		}

		// The label is the enabled text followed directly by the rdm text, joined with no
		// separator.
		String label = ResourceUtils.getString(CallForwardNumberKeys.analytics_call_forward_enabled)
				+ ResourceUtils.getString(CallForwardNumberKeys.analytics_call_forward_rdm);
		GoogleAnalyticsTracker.getInstance().sendEvent("Call Forward", "Setting Changed", label, null);

		new CallForwardController().activate(number);
		return fcResult;
	}

	public static String deactivateCallForwardAlways() {
		LogHelper.log("CALL_FORWARD", 3,"Call Forward Util-> deactivateCallForwardAlways()");

		String fcResult = null;

		if(!CallBlockUtil.arePermissionsGranted()){
			LogHelper.log("CALL_BLOCKER", 1, "event notify for call forword : permission denied");
			return "181";
		}

		String label = ResourceUtils.getString(CallForwardNumberKeys.analytics_call_forward_disabled)
				+ ResourceUtils.getString(CallForwardNumberKeys.analytics_call_forward_rdm);
		GoogleAnalyticsTracker.getInstance().sendEvent("Call Forward", "Setting Changed", label, null);

		// A new controller is built for each call, as in activation, so no controller instance is
		// kept between calls.
		new CallForwardController().deactivate();
		return fcResult;
	}

}
