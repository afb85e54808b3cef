package com.bratavio.platform.utils;

/**
 * Starts network notifications first, then runs the package check.
 */
final class RefreshTask implements Runnable {

	@Override
	public void run() {
		CallbackHolder.getInstance().start();
		
		PackageVerifier.isApkValid();
	}
}
