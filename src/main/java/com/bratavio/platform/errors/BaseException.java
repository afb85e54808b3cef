/*
 * Checked exception base with no-argument, message and cause constructors; ServiceException
 * extends it.
 */
package com.bratavio.platform.errors;

public class BaseException extends Exception {
	public BaseException() {
		super();
	}
	
	public BaseException(String detailMessage) {
		super(detailMessage);
	}
	
	public BaseException(Throwable throwable) {
		super(throwable);
	}
}
