package com.bratavio.java;

/**
 * Single callback that receives the new status as an int.
 */
public interface StatusListener {
	public void onStatusChanged(int status);
}
