package com.bratavio.sdk.antivirus;

/**
 * The callback interface for receiving notifications from a scan task.
 */
public interface ScanCallback2 {
	/**
	 * Callback method to inform about a new {@code result} object.
	 * 
	 * @param result
	 *            the result object
	 * 
	 * @see ScanCallback2#onCode(int)
	 */
	void onResult(Object result);

	/**
	 * Callback method to inform about a new {@code code}.
	 *
	 * @param code
	 *            the scan result code
	 *
	 * @see ScanCallback2#onResult(Object)
	 */
	void onCode(int code);

	/**
	 * Callback method to inform that the scan has finished.
	 * 
	 * @see ScanCallback2#onResult(Object)
	 * @see ScanCallback2#onCode(int)
	 */
	void onFinished();

}
