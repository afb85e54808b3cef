package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.location.LocationCallback;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationHelper;

/**
 * Answers a locate command: the fix (or the lack of one) goes back to the sender on the channel
 * the command came from. Without a sender (continuous trace) each fix is stored for the web
 * console upload instead.
 */
public class LocationReporter implements LocationCallback {

	private final String channelName;
	private final String sourceAddress;

	/** Continuous trace: fixes are stored and uploaded over HTTP. */
	public LocationReporter() {
		this(TransferRequest.HTTP_CHANNEL, null);
	}

	public LocationReporter(String channelName, String sourceAddress) {
		this.channelName = channelName;
		this.sourceAddress = sourceAddress;
	}

	@Override
	public void onLocationResult(int status, LocationEntry location) {
		LogHelper.log("AT", 3, "LocationReporter : result " + status);
		if (sourceAddress == null) {
			if (location != null) {
				LocationHelper.saveEntry(location);
			}
			return;
		}
		AntitheftHelper.sendResponse(channelName, sourceAddress, null, location, location != null ? 2 : status);
	}

	@Override
	public void onLocationFailure(int status, LocationEntry location, String error) {
		LogHelper.log("AT", 3, "LocationReporter : failure " + status + " " + error);
		if (sourceAddress != null) {
			AntitheftHelper.sendResponse(channelName, sourceAddress, null, location, status);
		}
	}

	@Override
	public void onLocationUpdate(int status, LocationEntry location, String error) {
		LogHelper.log("AT", 3, "LocationReporter : update " + status);
	}
}
