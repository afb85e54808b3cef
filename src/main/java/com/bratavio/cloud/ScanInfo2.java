package com.bratavio.cloud;

/**
 * Body of the is-safe request (type 7): package name, version, app name and the app-stats index.
 */
public class ScanInfo2 {
	public String name;
	public String version;
	public String description;
	public int index;
}
