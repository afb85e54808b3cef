package com.bratavio.cloudscan.error;

/**
 * Separate subtype of AppException so callers can catch it apart from ServiceException.
 */
public class RequestException extends AppException {
	public RequestException(String tag, String text, String detail, int code,
			Exception e) {
		super(tag, text, detail, code, e);
	}
}
