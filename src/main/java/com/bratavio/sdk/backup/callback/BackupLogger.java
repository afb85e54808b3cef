/*
 * Callback that reports a timed event by code, optionally with a message code.
 */
package com.bratavio.sdk.backup.callback;

public interface BackupLogger {

	public void logEvent( int eventCode, long startTime, long endTime);
	public void logEvent( int eventCode, int MsgCode, long startTime, long endTime);

}
