/*
 * Hands itself and the status body to a LogOutHandler for parsing.
 */
package com.bratavio.sdk.backup.api;

public class BackupStatusResult extends BaseMessage {

	public BackupStatusResult(String body) {
		LogOutHandler logOutHandler = new LogOutHandler();
		logOutHandler.parse(this, body);
	}
}
