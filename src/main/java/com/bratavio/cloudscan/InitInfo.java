package com.bratavio.cloudscan;

import android.content.Context;

/*
 * class InitInfo : Contains init parameter variables. 
 * */

public class InitInfo {
	public Context context = null;
	
	public String packageName = null;
	
	/**
	 * Starts false. The other fields start null until assigned.
	 */
	public boolean initialized = false;
}
