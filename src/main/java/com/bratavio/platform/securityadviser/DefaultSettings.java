/*
 * Holds public static integer defaults that are not final, so any code can change them, and the
 * new value is then seen by the whole process.
 */
package com.bratavio.platform.securityadviser;

public class DefaultSettings {

	public static int maxRetries = 9;

	public static int pollLimit = 15;
	public static int startupDelay = 0;
	public static int timeoutMillis = 300000;
	public static int batchSize = 10;
	public static int retryCount = 7;
	public static int resetCount = 0;
	public static int flagDefault = 0;
	public static int maxHistory = 9;

}
