/*
 * Holds what request subclasses set in their constructors: path, operation code, content type,
 * query tag and body.
 */
package com.bratavio.sdk.backup.api;

public class BaseRequest {

	public int operationCode;
	public String operation = "";
	public String contentType = "";
	/**
	 * Stays -1 until setBody runs, and an empty body gives 0.
	 */
	public int bodyLength = -1;
	public String body = "";
	public String tag;
	public byte rawBody[] = new byte[0];

	public BaseRequest() {

		this.rawBody = new byte[0];
	}

	protected void setPath (String operation) {
		this.operation = operation;
	}

	protected void setOperationCode (int operationCode) {
		this.operationCode = operationCode;
	}

	public void setContentType (String contentType) {
		this.contentType = contentType;
	}

	public void setBody (String body) {
		this.body = body;
		// Counted in bytes of the platform default charset, not in characters.
		bodyLength = this.body.getBytes().length;
	}

	public void setTag (String tag) {
		this.tag = tag;
	}
}
