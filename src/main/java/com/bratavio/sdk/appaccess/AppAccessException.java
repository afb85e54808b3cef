/*
 * Unchecked exception that carries a public numeric error code along with its message.
 */
package com.bratavio.sdk.appaccess;

public class AppAccessException extends RuntimeException {
	public int errorCode;

	public AppAccessException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
