/*
 * Callbacks reporting a file's type, path and size when found or skipped.
 */
package com.bratavio.sdk.backup.callback.session;

public interface ProgressListener {
	public void onFileFound(int type, String path, long size);

	public void onFileSkipped(int type, String path, long size);
}
