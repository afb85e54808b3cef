/*
 * Checked exception whose string form is always a fixed text.
 */
package com.bratavio.platform.utils;

public class NoMemoryException extends Exception{

	@Override
	public String toString() {
		return "No Memory Available";
	}

}
