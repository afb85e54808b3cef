/*
 * Pairs a result code, -1 by default, with an optional StatusInfo.
 */
package com.bratavio.cloud;

import com.bratavio.cloudscan.StatusInfo;

public class ServerResponse {

	public int resultCode = -1;
	public StatusInfo status = null;
	
	public ServerResponse() {

	}

}
