/*
 * Result holder for a stats reply; resultCode stays -1 until parse sets it.
 */
package com.bratavio.cloud;

public class AppStatsResponse {
	public int resultCode = -1;
	
	public AppStatsResponse() {

	}

}
