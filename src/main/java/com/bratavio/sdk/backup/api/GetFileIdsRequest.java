/*
 * Builds the file list request with code 6, puts the type in the tag so that 3 gives "type=3", and
 * sends an empty body.
 */
package com.bratavio.sdk.backup.api;

public class GetFileIdsRequest extends BaseRequest {

	public GetFileIdsRequest(String backupVersion, int type) {

		super.setPath(backupVersion + "GetFileIds");
		super.setTag("type=" + type);
		super.setOperationCode(6);
		super.setContentType(null);
		FileIdsBodySerializer serializer = new FileIdsBodySerializer();
		super.setBody(serializer.serialize(this));
	}

}
