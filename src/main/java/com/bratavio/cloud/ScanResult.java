/*
 * Holds a status, a count and an index, starting at -1, 0 and 0.
 */
package com.bratavio.cloud;

public class ScanResult {
	public int status = -1;
	public int count = 0;
	public int index = 0;
}
