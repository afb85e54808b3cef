/*
 * Mutable holder for three path strings, null until a caller assigns them.
 */
package com.bratavio.appstats.dao;

public class KeyInfo {
	public String filePath;
	public String tempPath;
	public String indexPath;
	

	public KeyInfo() {
		filePath = null;
		tempPath = null;
		indexPath = null;
		
	}
}
