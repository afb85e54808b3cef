/*
 * Adds label, hash, length, version name and installer to BaseAppInfo's fields;
 * AppInfoRetriever.getExtendedAppInfo fills it.
 */
package com.bratavio.cloudscan;

/*
 * class ExtendedAppInfo : Contains detailed application information.
 * */


class ExtendedAppInfo extends BaseAppInfo {
	
	public String label 		= null;

	public String md5Hash       = null;

	public long fileLength 		= 0;
	
	public String versionName   = null; 
    
    public String installer;

}
