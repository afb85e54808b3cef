/*
 * Asks the platform media scanner to scan one file path and returns the media id the scan assigns.
 * scanAndGetId connects, starts a ScanDelayThread watchdog, and then polls the shared done flag
 * every 100 ms. Either onScanCompleted or the watchdog sets the flag, after which the method
 * disconnects and returns the id.
 */
package com.bratavio.sdk.backup.callback.session;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;

class MediaUidLookup implements MediaScannerConnection.MediaScannerConnectionClient {
	/**
	 * Volatile so that the polling loop sees writes made from the scanner callback thread and from
	 * the watchdog thread.
	 */
	volatile boolean done = false;
	private final String filePath;
	private final MediaScannerConnection connection;
	private int scannedId;

	public MediaUidLookup(Context ctx, String filePath) {
		this.filePath = filePath;
		connection = new MediaScannerConnection(ctx.getApplicationContext(),
				this);
		// Stays -1 if the scan reports no uri or the watchdog fires first.
		scannedId = -1;
	}

	private void startWatchdog() {
		Thread delayThread = new ScanDelayThread(this);
		delayThread.start();
	}

	/**
	 * Blocks until the scan completes or the watchdog gives up; returns the
	 * scanned media id, or -1 if none was reported.
	 */
	public int scanAndGetId() {
		connection.connect();
		startWatchdog();
		while (!done) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				LogHelper.logException("BACKUP",
						5,
						"Error2(InterruptedException) while scanning media file", e);
			}
		}
		connection.disconnect();
		return scannedId;
	}

	@Override
	public void onMediaScannerConnected() {
		// The scan can only be requested once the connection is up. A null MIME type lets the
		// scanner infer the type.
		connection.scanFile(filePath, null);
		LogHelper.log("BACKUP",
				3, "scanning file: " + filePath);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (uri != null) {
			scannedId = (int) ContentUris.parseId(uri);
		}
		done = true;
	}
}
