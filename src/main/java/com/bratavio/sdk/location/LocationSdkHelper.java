package com.bratavio.sdk.location;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helper that lets other modules or applications get current location
 * information and receive location callbacks.
 */
class LocationSdkHelper {

	private static LocationController tracker = null;
	private static ContinuousLocationObserver observer = null;
	private static Set<LocationCallback> callbacks = new HashSet<LocationCallback>();
	private static LocationCallback callback = null;
	private static Double latitude, longitude;

	/*
	 * Method used to get the current location information of the
	 * current device for the specified request source (SMS or HTTP),
	 * notifying the registered callbacks with the result.
	 */
	static LocationEntry getLocation(String requestSource) {		
		LocationEntry currentLocation = null; 	
		try {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationSdkHelper : getLocation");
			tracker = new LocationController();
			tracker.setSendBroadcastEnabled(true);
			tracker.setSendLocationBroadcast(false);
			if (requestSource.equals(LocationConstants.TYPE_SMS)) {
				currentLocation = tracker.getLocationSms();
			} else if (requestSource.equals(LocationConstants.TYPE_HTTP)) {
				currentLocation = tracker.getLocationPush();
			} else {
				currentLocation = null;
			}
			tracker.setSendBroadcastEnabled(false);
			if(requestSource.equals(LocationConstants.TYPE_HTTP) && currentLocation == null){
				sendCallbackForContinuousTrace(1, currentLocation, false, tracker.getRequestSource());
			}else if(currentLocation!=null){
				sendCallbackForContinuousTrace(2, currentLocation, false, tracker.getRequestSource());
			}				
		}  catch (Exception e) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 1, "LocationSdkHelper.getLocation(): Exception: ", e);
		}
		tracker = null;
		return currentLocation;
	}
	
	static LocationController getTracker() {
		return observer!=null?observer.getTracer():null;
	}

	static ContinuousLocationObserver getObserver() {
		return observer;
	}
	
	static boolean startContinuousTrace(String source) {		
		boolean retStatus = true;
		if(observer != null) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationSdkHelper.startContinuousTrace already started");
			retStatus = false;
		} else {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationSdkHelper.startContinuousTrace start");
			observer = new ContinuousLocationObserver();
			observer.startContinuousTrace(source);
		}
		return retStatus;
	}

	static boolean stopContinuousTrace() {
		boolean retStatus = false;
		if (observer != null) {
			retStatus = observer.stopContinuousTrace();
			observer = null;
		}
		return retStatus;
	}
	
	static boolean addCallback(LocationCallback callback){
		 boolean isAdded = true;
		if (callbacks != null) {
			callbacks.add(callback);
			LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationSdkHelper.AddCallback: callbackList size: "
					+ callbacks.size());
		} else {
			isAdded = false;
		}
		return isAdded;
	} 
	

	static void setCallback(LocationCallback cb) {
		callback = cb;
	}

	private static LocationCallback getCallback() {
		return callback;
	}
	
	
	static void sendCallbackForContinuousTrace(int status, LocationEntry location, boolean isContinousTrace, String locationSource) {
		calculateOriginalLatLong(location);
		if(isContinousTrace){
			LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationSdkHelper.sendCallbackForContinuoustrace" + getCallback());
			if (getCallback() != null) {
				getCallback().onLocationFailure(status, location, locationSource);
			}
		}else{
			if (callbacks != null) {
				LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationSdkHelper.sendCallback: callbackList size: " + callbacks.size());
				for (LocationCallback c : callbacks) {
					if (c != null) {
						c.onLocationResult(status, location);
					}
				}
				callbacks.clear();
			}

		}
		latitude = 0.0;
		longitude = 0.0;
	}
	
	
	static void sendCallbackForLowBattery	(int status,LocationEntry location,String locationSource){
		calculateOriginalLatLong(location);
		LogHelper.log(LocationConstants.LOG_CATEGORY, 1,"LocationSdkHelper.sendCallbackForLowBattery" + getCallback());
		if (getCallback() != null) {
			getCallback().onLocationUpdate(status, location, locationSource);
		}
		latitude = 0.0;
		longitude = 0.0;
	}
	
	private static void calculateOriginalLatLong(LocationEntry location) {
		try {
			if (location != null) {
				boolean isNetworkConnected = NetworkUtils
						.isConnected(LocationHelper.getAppContext());				
				if (location.isCellId()) {
					int cellId = (Integer.parseInt(location.getFirstValue()));
					int lac = Integer.parseInt(location.getSecondValue());	
					boolean networkAndLatLong = false;
					if (isNetworkConnected == true) {
						networkAndLatLong = convertCellIdToLatLong(cellId, lac);
					} else {
						networkAndLatLong = false;
					}

					if (networkAndLatLong == true) {
						location.setLatitude(latitude);
						location.setLongitude(longitude);

					} else {
						LogHelper.log(
								LocationConstants.LOG_CATEGORY,
								1,
								"calculateOriginalLatLong : not able to calculate latitude & longitude");
					}
				} else {
					Double latitude = Double.parseDouble(location
							.getFirstValue());
					location.setLatitude(latitude);

					Double longitude = Double.parseDouble(location.getSecondValue());
					location.setLongitude(longitude);
				}
			}
		} catch (Exception e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 5,"calculateOriginalLatLong : Exception " + e);

		}

	}

	private static Boolean convertCellIdToLatLong(int cellId, int lac) {
		HttpURLConnection httpConn = null;
		boolean status = false;
		String address = "http://www.google.com/glm/mmap";
		try {
			URL url = new URL(address);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.connect();

			OutputStream outputStream = httpConn.getOutputStream();
			writeCellRequest(outputStream, cellId, lac, 0, 0);

			InputStream inputStream = httpConn.getInputStream();
			DataInputStream dataInput = new DataInputStream(inputStream);
			dataInput.readShort();
			dataInput.readByte();
			int retStatus = dataInput.readInt();
			if (retStatus == 0) {
				double latDbl = (double) dataInput.readInt();
				double lngDbl = (double) dataInput.readInt();
				latitude = latDbl / 1000000;
				longitude = lngDbl / 1000000;
				status = true;
			}

		} catch (IOException e) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5,"cell id not converted to lattitude longitude ", e);
		}
		return status;
	}

	private static void writeCellRequest(OutputStream os, int cellId, int lac,
			int mnc, int mcc) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(os);
		final int cellIdLength = cellId > 65536 ? 5 : 3;
		dataOut.writeShort(14);
		dataOut.writeInt(0);
		dataOut.writeInt(0);
		dataOut.writeShort(0);
		dataOut.writeShort(0);
		dataOut.writeShort(0);
		dataOut.writeByte(0x1B);
		dataOut.writeInt(0);
		dataOut.writeInt(0);
		dataOut.writeInt(cellIdLength);
		dataOut.writeShort(0);
		dataOut.writeInt(cellId);
		dataOut.writeInt(lac);
		dataOut.writeInt(mcc);
		dataOut.writeInt(mnc);
		dataOut.writeInt(-1);
		dataOut.writeInt(0);
		dataOut.flush();
	}
}
