/*
 * Parsed reply: status code, -1 until set, and an optional results list.
 */
package com.bratavio.cloud;

import java.util.ArrayList;

import com.bratavio.cloud.ScanInfo;

public class CacheRefreshResponse {
	public int statusCode = -1;
	public ArrayList<ScanInfo> results = null;
}
