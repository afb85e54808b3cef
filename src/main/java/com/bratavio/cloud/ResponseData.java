/*
 * Holds an integer status and a text body, starting as -1 and null.
 */
package com.bratavio.cloud;

public class ResponseData {
	public int status = -1;
	public String body = null;
}
