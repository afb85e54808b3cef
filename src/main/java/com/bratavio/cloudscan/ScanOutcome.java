package com.bratavio.cloudscan;

/**
 * A plain holder. code, priority and rank start at -1, and malwareType starts at 0.
 */
public class ScanOutcome {

	public String name         = null;

	public int code     = -1;

	public int malwareType         = 0;

	public String malwareName      = null;
	
	public int priority      = -1;

	public short rank      = -1;
	
	public boolean flagged = false;
}
