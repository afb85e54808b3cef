package com.bratavio.cloudscan.error;

/**
 * Separate subtype of AppException so callers can catch it apart from RequestException.
 */
public class ServiceException extends AppException {
	public ServiceException(String tag, String text, String detail, int code,
			Exception e) {
		super(tag, text, detail, code, e);
	}
}
