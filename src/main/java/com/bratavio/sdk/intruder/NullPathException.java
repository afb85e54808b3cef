package com.bratavio.sdk.intruder;

/**
 * No folder could be found or created for the intruder image.
 */
public class NullPathException extends Exception {

	@Override
	public String toString()
	{
		return "Path does not exist";
	}

}
