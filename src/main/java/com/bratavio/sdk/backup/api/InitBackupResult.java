/*
 * Builds its fields on construction by handing the raw payload to InitBackupHandler.
 */
package com.bratavio.sdk.backup.api;

public class InitBackupResult extends BaseMessage  {
	public long timestamp;
	public String payload2;
	
	public InitBackupResult( String payload) {
		InitBackupHandler obj = new InitBackupHandler();
		obj.parse(this, payload);
	}

}
