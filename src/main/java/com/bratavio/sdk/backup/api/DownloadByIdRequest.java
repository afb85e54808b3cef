/*
 * Builds a download request with an empty body, and the file id and type travel in the tag, so
 * fileId 7 and type 2 give "fileId=7&type=2".
 */
package com.bratavio.sdk.backup.api;

public class DownloadByIdRequest extends BaseRequest {

	public String fileName = "";

	public DownloadByIdRequest(String backupVersion, int fileId, int fileType,
			String fileName) {
		this.fileName = fileName;
		
		super.setPath(backupVersion + "DownloadById");
		super.setTag("fileId=" + fileId + "&type=" + fileType);
		super.setOperationCode(4);
		super.setContentType(null);
		EmptyBodySerializer serializer = new EmptyBodySerializer();
		super.setBody(serializer.serialize(this));
	}
}
