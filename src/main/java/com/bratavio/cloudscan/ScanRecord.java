/*
 * Package-private holder for a file's name, path, hashes, size and scan state; numeric fields
 * start at -1, flags false.
 */
package com.bratavio.cloudscan;

class ScanRecord {
	
	public String name = null;
	
	public String path = null;
	
	public String md5   = null;
	
	public int status   = -1;
	
	public String sha1 = null;
	
	public long size = -1;
	
	public short kind = -1;
	
	public boolean scanned   = false;
	
	public boolean infected = false;

	public ScanRecord () {}
}
