/*
 * Mutable record of a key and file attributes; the constructor nulls the key and sets every number
 * to -1.
 */
package com.bratavio.appstats.dao;

public class AppMetadata {
	public String key;
	public short flags;
	public long lastModified;
	public long fileSize;
	public byte status;
	

	public AppMetadata() {
		key = null;
		flags = -1;
		lastModified = -1;
		fileSize = -1;
		status = -1;
		
	}
}
