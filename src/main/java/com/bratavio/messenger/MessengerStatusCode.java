package com.bratavio.messenger;

/**
 * Codes written to {@link MessengerStatus#code} by Messenger and NewsFileManager.
 */
public interface MessengerStatusCode
{
	/** Failed: an exception, a bad header or data that could not be decrypted. */
	int FAIL = 0;
	int SUCCESS = 1;
	/** Reading a news file or its header failed. */
	int READ_FAILED = 3;
	/** A null or invalid parameter. */
	int INVALID_PARAMETER = 4;
	/** A news file is missing. */
	int FILE_NOT_FOUND = 5;
}
