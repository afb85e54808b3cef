/*
 * Holder of an int code, a hash string and a detail string.
 */
package com.bratavio.cloudscan;

public class HashResult {

	public int code    = 0;

	public String hashValue = null;

	public String detail = null;
}
