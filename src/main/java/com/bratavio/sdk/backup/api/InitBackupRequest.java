/*
 * Builds the JSON init request with code 1, passing itself to InitBackupHandler to produce the
 * body.
 */
package com.bratavio.sdk.backup.api;

public class InitBackupRequest extends BaseRequest {
	public String deviceId;
	public String sessionToken;
	public String deviceName;

	public InitBackupRequest(String backupVersion, String deviceId, String deviceName, String token) {
		// These fields are set first because the serializer receives this instance at the end of
		// the constructor.
		this.deviceId = deviceId;
		this.sessionToken = token;
		this.deviceName = deviceName;
		
		super.setPath(backupVersion + "InitBackup");
		super.setOperationCode(1);
		super.setContentType("application/json");
		InitBackupHandler serializer = new InitBackupHandler();
		super.setBody(serializer.serialize(this));
	}
}
