package com.bratavio.sdk.privacy;

/**
 * Callback that receives a result object.
 */
public interface ResultCallback {
	
	/**
	 * @param result	the result
	 */
	public void onResult (Object result);
}
