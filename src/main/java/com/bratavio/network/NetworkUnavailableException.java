/*
 * Checked exception thrown by CommunicationManager.postRequest2 when isNetworkAvailable reports no
 * usable network.
 */
package com.bratavio.network;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String msg)
	{
		super(msg);
	}
}
