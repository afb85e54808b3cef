package com.bratavio.cloud;

/**
 * Request type 8 (its path is kept hidden in CloudComm): sends the name of one app (a TextValue)
 * and reads the reply's result code.
 */
public class Type8ReqSerializer extends TextValueReqSerializer {
	public Type8ReqSerializer() {
		super("p");
	}
}
