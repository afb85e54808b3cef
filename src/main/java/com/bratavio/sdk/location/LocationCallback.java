package com.bratavio.sdk.location;

public interface LocationCallback {
	
	
	/**
	 * Every method receives status and location. Only the failure and update methods carry an
	 * error string.
	 */
	void onLocationResult(int status, LocationEntry location);
	
	void onLocationFailure(int status, LocationEntry location, String error);
	
	void onLocationUpdate(int status, LocationEntry location, String error);
	

}
