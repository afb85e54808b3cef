/*
 * Checked exception that prints a fixed message; with no declared constructor only the no-argument
 * one exists, so getMessage returns null.
 */
package com.bratavio.sdk.intruder;

public class NoMemoryException extends Exception {
	
	@Override
	public String toString()
	{
		// Replaces the default class-name-and-message text, so every instance prints the same
		// string.
		return "No Memory Available";
	}

}
