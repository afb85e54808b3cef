package com.bratavio.sdk.intruder;

/**
 * Extra names handed to a capture session: the base path is stored as the app label and the
 * backup path as the package name of the image's record.
 */
public class GalleryPaths {
	private String basePath;
	private String backupPath;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
}
