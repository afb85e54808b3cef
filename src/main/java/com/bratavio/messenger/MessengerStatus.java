package com.bratavio.messenger;

/**
 * Result of a Messenger / NewsFileManager call: a code from {@link MessengerStatusCode} and a text
 * saying what happened. Each call overwrites both.
 */
public class MessengerStatus implements MessengerStatusCode
{
	public int code = FAIL;
	public String description = "";
}
