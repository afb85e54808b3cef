package com.bratavio.cloud;

/**
 * Holder of one text value: the secondary (licence) key SecKeyReqSerializer sends.
 */
public class StringHolder {
	public String value;
}
