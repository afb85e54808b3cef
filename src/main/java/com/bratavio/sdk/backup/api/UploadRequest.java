/*
 * Builds an upload request with code 3 and a JSON-plus-binary content type, storing the file type,
 * flags and chunk size before passing itself to UploadHandler for the body.
 */
package com.bratavio.sdk.backup.api;

public class UploadRequest extends BaseRequest {

	public int fileTypeCode;
	public int flags;
	public int chunkSize;

	public UploadRequest(String backupVersion, int fileType, int fileFlags, int chunkSize) {
		this.fileTypeCode = fileType;
		this.flags = fileFlags;
		this.chunkSize = chunkSize;
		
		super.setOperationCode(3);
		super.setPath(backupVersion + "Upload");
		super.setContentType("application/json+binary");
		UploadHandler serializer = new UploadHandler();
		super.setBody(serializer.serialize(this));
	}
	
	/**
	 * Leaves the base defaults in place: empty path, code 0 and body length -1.
	 */
	public UploadRequest() {
	}
}
