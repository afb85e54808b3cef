package com.bratavio.websec;

/**
 * Error holder of the web-security engine calls; 0 means success.
 */
public class WSError {
	public int iErrorCode;
}
