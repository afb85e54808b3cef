package com.bratavio.java;

/**
 * A result carries both the command id and its result code.
 */
public interface ConnectionListener {
	public void onConnected();

	public void onResult(int commandId, int resultCode);

	public void onDisconnected();
}
