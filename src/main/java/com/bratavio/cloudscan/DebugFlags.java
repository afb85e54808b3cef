package com.bratavio.cloudscan;

/*
 * class DebugFlags : Contains debug variables. 
 * */

public class DebugFlags {
	/**
	 * Entry and exit trace lines need both flags. Error lines need only debugEnabled.
	 */
	public static boolean debugEnabled = false;			
	
	public static boolean traceEnabled = false;				
}
