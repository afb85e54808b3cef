/*
 * Codes for the scan types, with a separate priority rank for each type; ScanItem sorts by the
 * rank, lowest first.
 */
package com.bratavio.sdk.antivirus;

class ScanConstants {


	final static int SCAN_TYPE_DOWNLOAD= 1;

	final static int SCAN_TYPE_INSTALL= 2;

	final static int SCAN_TYPE_EXT_STORAGE= 3;

	final static int SCAN_TYPE_FULL= 4;

	final static int SCAN_TYPE_UPGRADE= 5;

	/**
	 * Rank order differs from type order: install (type 2) ranks 0, ahead of download (type 1) at
	 * 1.
	 */
	final static int SCAN_TYPE_INSTALL_PRIORITY= 0;

	final static int SCAN_TYPE_DOWNLOAD_PRIORITY= 1;

	final static int SCAN_TYPE_UPGRADE_PRIORITY= 2;

	final static int SCAN_TYPE_EXT_STORAGE_PRIORITY= 3;

	final static int SCAN_TYPE_FULL_PRIORITY= 4;

}
