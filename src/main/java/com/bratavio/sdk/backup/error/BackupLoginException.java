package com.bratavio.sdk.backup.error;

/**
 * The backup server refused the device's login. Unchecked, so that it can leave the SDK's
 * backup tasks, which declare only BackupException and ErrorCodeException.
 */
public class BackupLoginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BackupLoginException(String message) {
		super(message);
	}
}
