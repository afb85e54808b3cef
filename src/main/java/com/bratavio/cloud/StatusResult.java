/*
 * Groups a numeric code, -1 by default, with optional text and detail.
 */
package com.bratavio.cloud;

public class StatusResult {
	public int code = -1;
	public String text = null;
	public String detail = null;
}
