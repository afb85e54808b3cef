package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.download.DownloadRecord;

/**
 * Builds the block event handed to the device blocker (AntiTheftDeviceBlocker.submitEvent): its
 * time, title, reason and the SIM slot index as priority, like AntiTheftDeviceBlocker.reportEvent
 * builds its events.
 */
public final class RequestFactory {

	private RequestFactory() {
	}

	public static DownloadRecord createRequest(long time, String title, String reason, int index) {
		return new DownloadRecord(0, time, title, reason, "", 0L, index, "", null);
	}
}
