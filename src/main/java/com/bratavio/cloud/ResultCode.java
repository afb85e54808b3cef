/*
 * Wraps a single integer result that is -1 until assigned.
 */
package com.bratavio.cloud;

public class ResultCode {
	public int value = -1;
}
