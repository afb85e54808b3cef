/*
 * Callback reporting a file's type, path, size and progress value.
 */
package com.bratavio.sdk.backup.callback.session;

public interface ProgressListener2 {
	public void onProgress(int type, String path, long size, int progress);
}
