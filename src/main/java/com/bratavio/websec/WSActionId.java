package com.bratavio.websec;

/**
 * Action the web-security engine asks for after a URL check; wsActionId 4 means switch to the alternate category server given in tempServerAddress.
 */
public class WSActionId {
	public int wsActionId;
	public String tempServerAddress;
	public boolean isPrimaryServer;
}
