package com.bratavio.cloudscan;

/**
 * A plain holder. code, priority and rank start at -1, and attempts starts at 0.
 */
public class ScanOutcome {

	public String name         = null;

	public int code     = -1;

	public int attempts         = 0;

	public String message      = null;
	
	public int priority      = -1;

	public short rank      = -1;
	
	public boolean flagged = false;
}
