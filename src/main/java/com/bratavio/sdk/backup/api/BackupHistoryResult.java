/*
 * Parses the body during construction, so its parallel arrays are filled, or still null, when the
 * constructor returns.
 */
package com.bratavio.sdk.backup.api;

public class BackupHistoryResult extends BaseMessage {

	public Integer counts[];
	public Integer fileTypes[];
	public Long totalSizes[];
	
	public BackupHistoryResult(String body) {
		BackupHistoryParser historyParser = new BackupHistoryParser();
		historyParser.parse(this, body);
	}
}
