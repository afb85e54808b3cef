package com.bratavio.java;

/**
 * Each update reports which operation changed and its new status.
 */
public interface UpdateListener {
	public void onUpdate(int operation, int status);
}
