/*
 * Parses its body on construction, and lastBackupDate is read from the "lastBackupDate" key.
 */
package com.bratavio.sdk.backup.api;

public class LastBackupDateResult extends BaseMessage {

	public String lastBackupDate;

	public LastBackupDateResult(String body) {
		LastBackupDateParser parser = new LastBackupDateParser();
		parser.parse(this, body);
	}
}
