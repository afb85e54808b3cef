/*
 * Turns forward-always requests into dial codes for the device's phone type and dials them, then
 * records the new state in CallForwardSettings. activate and deactivate build a tel URI with
 * getActivationUri or getDeactivationUri, hand it to executeCall, and then update the stored
 * setting. When the phone type is none, unreadable or unrecognised, the URI is null and both the
 * dial and the settings update are skipped. The static getters and resetToDefault only read or
 * write CallForwardSettings and never dial anything.
 */
package com.bratavio.platform.callforward;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.CallForwardNumberKeys;
import com.bratavio.platform.resources.ResourceIds;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Provides implementation for call forward feature. 
 */
public class CallForwardController
{
	/**
	 * These instance fields are initialised with constant expressions, so they count as constant
	 * variables and can serve as case labels in the switches below; they are compared with the
	 * parsed phone type.
	 */
	private final int PHONE_TYPE_NONE = 0;
	private final int PHONE_TYPE_GSM = 1;
	private final int PHONE_TYPE_CDMA = 2;
	private final int LOG_LEVEL_INFO = 3;
	/**
	 * For example, number 5551234 formats to the scheme-specific part *21*5551234#.
	 */
	private final String ACTIVATE_CODE_GSM_FORMAT = "*21*%s#";
	/**
	 * For example, number 5551234 formats to *725551234, with no trailing terminator.
	 */
	private final String ACTIVATE_CODE_CDMA_FORMAT = "*72%s";
	private final String DEACTIVATE_CODE_GSM = "#21#";
	private final String DEACTIVATE_CODE_CDMA = "*73";

	/**
	 * Reads only the stored flag and does not query the network.
	 */
	public static boolean isForwardAlwaysEnabled()
	{
		LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: isForwardAlwaysEnabled()");
		return CallForwardSettings.isForwardAlwaysEnabled();
	}
	
	public static String getAlwaysForwardNumber()
	{
		LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getAlwaysFrwrdnumber()");
		return CallForwardSettings.getForwardAlwaysToNumber();
	}

	/**
	 * The stored state is updated after executeCall returns, whether or not an activity was found
	 * to dial the code.
	 */
	public void activate(String number)
	{
		// forwarding type 0: forward always
		Uri uri = getActivationUri(0, number);
		if (uri == null)
		{
			LogHelper.log("CALL_FORWARD", 3, "Call Forward Activate Null uri");
		}
		else
		{
			LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: activate uri: " + uri.toString());
			executeCall(uri);
			CallForwardSettings.enableForwardAlways(number);
		}
	}

	public void deactivate()
	{
		// forwarding type 0: forward always
		Uri uri = getDeactivationUri(0);
		if (uri == null)
		{
			LogHelper.log("CALL_FORWARD", 3, "Call Forward Deactivate Null uri");
		}
		else
		{
			LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: deactivate uri: " + uri.toString());
			executeCall(uri);
			CallForwardSettings.disableForwardAlways();
		}
	}

	/**
	 * Returns the activation URI for the forwarding type specified (0 is forward always).
	 */
	private Uri getActivationUri(int type, String number)
	{
		// The default of 0 means a SecurityException or an unparsable value falls through to the
		// NONE case, and the method returns null.
		int phoneType = 0;
		try
		{
			// The phone type arrives as a string, so it must parse as an integer before the switch
			// can use it.
			phoneType = Integer.parseInt(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getPhoneType());
		}
		catch (SecurityException e)
		{
			LogHelper.logException("CALL_FORWARD", 5, "SecurityException::: ", e);
		}
		catch (NumberFormatException e)
		{
			LogHelper.logException("CALL_FORWARD", 5, "NumberFormatException::: ", e);
		}
		switch (phoneType)
		{
			case PHONE_TYPE_GSM:
				switch (type)
				{
					case 0:
						LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getActivationMMICode(): phone type GSM:FRWD Type is Forward always");
						// The "#" fragment is passed separately from the scheme-specific part,
						// which already ends in "#".
						return Uri.fromParts("tel", String.format(ACTIVATE_CODE_GSM_FORMAT, number), "#");
	
					default:
						break;
				}
				break;
	
			case PHONE_TYPE_CDMA:
				switch (type)
				{
					case 0:
						LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getActivationMMICode(): phone type CDMA:FRWD Type is Forward always");
						return Uri.fromParts("tel", String.format(ACTIVATE_CODE_CDMA_FORMAT, number), "");
	
					default:
						break;
				}
				break;
	
			case PHONE_TYPE_NONE:
				LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getActivationMMICode(): phone type NONE");
				break;
		}
		// This is reached for phone type NONE, for any phone type other than 0, 1 or 2, and for
		// any forwarding type other than 0.
		return null;
	}

	/**
	 * Returns the deactivation URI for the forwarding type specified (0 is forward always).
	 */
	private Uri getDeactivationUri(int type)
	{
		// This uses the same fallback as activation: a read or parse failure leaves 0 and leads to
		// a null URI.
		int phoneType = 0;
		try
		{
			phoneType = Integer.parseInt(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getPhoneType());
		}
		catch (SecurityException e)
		{
			LogHelper.logException("CALL_FORWARD", 5, "SecurityException::: ", e);
		}
		catch (NumberFormatException e)
		{
			LogHelper.logException("CALL_FORWARD", 5, "NumberFormatException::: ", e);
		}
		switch (phoneType)
		{
			case PHONE_TYPE_GSM:
				switch (type)
				{
					case 0:
						LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getDeActivationMMICode(): phone type GSM:FRWD Type is Forward always");
						// Deactivation uses a fixed code and needs no number.
						return Uri.fromParts("tel", DEACTIVATE_CODE_GSM, "#");
	
					default:
						break;
				}
				break;
	
			case PHONE_TYPE_CDMA:
				switch (type)
				{
					case 0:
						LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getDeActivationMMICode(): phone type CDMA:FRWD Type is Forward always");
						return Uri.fromParts("tel", DEACTIVATE_CODE_CDMA, "");
	
					default:
						break;
				}
				break;
	
			case PHONE_TYPE_NONE:
				LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: getDeActivationMMICode(): phone type NONE");
				break;
		}
		return null;
	}

	/**
	 * Action Call will be executed to activate/deactivate Call Forward
	 */
	private void executeCall(Uri uri)
	{
		LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: executeCall() uri=" + uri.toString());
	
		// ACTION_CALL dials the URI directly rather than opening the dialer. NEW_TASK is needed
		// because the activity is started from a context that is not an Activity.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
	
		String brand = android.os.Build.BRAND;
		try
		{
			// "micromax" is matched ignoring case, but "xolo" only as an all-lowercase or
			// all-uppercase substring. Slot-zero extras are added only for those brands on a
			// dual-SIM device.
			if ((brand.equalsIgnoreCase("micromax") || brand.contains("xolo") || brand.contains("XOLO"))
					&& TelephonyInfo.getInstance(ApplicationManager.getAppContext()).isDualSimStored())
			{
				LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: brand match and dualsim");
				intent.putExtra("com.android.phone.extra.slot", TelephonyInfo.getInstance(ApplicationManager.getAppContext()).SLOT_ZERO);
				intent.putExtra("subscription", TelephonyInfo.getInstance(ApplicationManager.getAppContext()).SLOT_ZERO);
				intent.putExtra("call.direct", true);
			}
		}
		catch (SecurityException e)
		{
			LogHelper.logWithTrace("CALL_FORWARD", 5, "executeCall:SecurityException", e, true);
		}
	
		Intent intentTest = intent;
		// Checking resolveActivity first avoids an ActivityNotFoundException. When nothing
		// resolves, the method only logs the failure.
		if (ApplicationManager.getAppContext().getPackageManager().resolveActivity(intentTest, PackageManager.MATCH_DEFAULT_ONLY) != null)
		{
			ApplicationManager.getInstance().getContext().startActivity(intent);
		}
		else
		{
			LogHelper.log("CALL_FORWARD", 1, "No activity found to call MMI Code");
		}
	}

	/**
	 * Restores the stored values from resource defaults. Because it never dials a code, any
	 * forwarding already set on the network is left unchanged.
	 */
	public void resetToDefault()
	{
		LogHelper.log("CALL_FORWARD", 3, "CallForward Controller: resetToDefault()");
		CallForwardSettings.setForwardAlwaysEnabled(ResourceUtils.getBoolean(ResourceIds.forwardAlwaysEnabled));
		CallForwardSettings.setForwardAlwaysToNumber(ResourceUtils.getString(CallForwardNumberKeys.forwardAlwaysToNumber));
	}

}
