package com.bratavio.cloud;

/**
 * Database-status request (type 4): sends the client's virus database version (a TextValue) and
 * reads the reply's result code.
 */
public class DbStatusVersionReqSerializer extends TextValueReqSerializer {
	public DbStatusVersionReqSerializer() {
		super("dbv");
	}
}
