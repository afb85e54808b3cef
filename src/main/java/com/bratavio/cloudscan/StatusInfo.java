package com.bratavio.cloudscan;

/**
 * The cloud server's verdict on one app, the status of a ServerResponse. cloudScanStatus is the
 * verdict of VerdictMap (0 unknown to the server, 1 unknown, 2 clean, 3 malicious); for a
 * malicious app malwareType holds the malware type code of MalwareTypeMap and malwareName the
 * malware name. The is-safe reply fills the same verdict into priority, the type code into count and the
 * malware name into path.
 */
public class StatusInfo {
	public int cloudScanStatus = -1;
	public String malwareName = null;
	public int malwareType = -1;
	public int priority = -1;
	public short rank = -1;
	public String name = null;
	public String path = null;
	public String md5 = null;
	public boolean flagged = false;
	public int count = -1;
	public int version = -1;
	public short level = -1;
	public int depth = -1;
	public String signature = null;
}
