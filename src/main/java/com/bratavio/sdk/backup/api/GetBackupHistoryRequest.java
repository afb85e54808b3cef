/*
 * Builds the history request with code 10, no tag and an empty body, because BackupHistoryParser
 * serializes to an empty string.
 */
package com.bratavio.sdk.backup.api;

public class GetBackupHistoryRequest extends BaseRequest {

	public GetBackupHistoryRequest(String backupVersion) {

		super.setPath(backupVersion + "GetBackupHistory");
		super.setOperationCode(10);
		super.setContentType(null);
		BackupHistoryParser serializer = new BackupHistoryParser();
		super.setBody(serializer.serialize(this));
	}
}
