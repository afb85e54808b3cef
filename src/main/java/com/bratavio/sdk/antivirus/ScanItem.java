package com.bratavio.sdk.antivirus;

import java.util.Arrays;

/**
 * Wrapper class for encapsulating scan types and data
 * 
 *
 */
class ScanItem implements java.lang.Comparable { 

	private int scanType;

	private int activitySource;

	private int scanPriority;

	private String[] sources;

	private boolean isBackgroundScan = true;

	private ScanCallback progressCallback;

	/**
	 * constructor for ScanItem class
	 * 
	 * @param scanType
	 *            type of scan
	 * @param sources
	 *            scan sources
	 * @param isBackgroundScan
	 *            true for background scan
	 */
	public ScanItem(int scanType, int activitySource, String[] sources, boolean isBackgroundScan, ScanCallback progressCallback) {
		setScanType(scanType);
		setActivitySource(activitySource);
		setSources(sources);
		setBackgroundScan(isBackgroundScan);
		setProgressCallback(progressCallback);
		// Must run after setScanType; priority is set only here, so a later setScanType leaves it
		// unchanged.
		mapPriority();
	}

	public ScanCallback getProgressCallback() {
		return progressCallback;
	}

	public void setProgressCallback(ScanCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	private void mapPriority() {
		// An unmatched scan type leaves scanPriority at 0, tying it with install scans.
		switch (getScanType()) {
		case ScanConstants.SCAN_TYPE_DOWNLOAD:
			scanPriority = ScanConstants.SCAN_TYPE_DOWNLOAD_PRIORITY;
			break;
		case ScanConstants.SCAN_TYPE_INSTALL:
			scanPriority = ScanConstants.SCAN_TYPE_INSTALL_PRIORITY;
			break;
		case ScanConstants.SCAN_TYPE_EXT_STORAGE:
			scanPriority = ScanConstants.SCAN_TYPE_EXT_STORAGE_PRIORITY;
			break;
		case ScanConstants.SCAN_TYPE_UPGRADE:
			scanPriority = ScanConstants.SCAN_TYPE_UPGRADE_PRIORITY;
			break;
		case ScanConstants.SCAN_TYPE_FULL:
			scanPriority = ScanConstants.SCAN_TYPE_FULL_PRIORITY;
			break;
		}
	}

	public int getScanType() {
		return scanType;
	}

	///////////////// getters and setters ////////////

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public int getActivitySource() {
		return activitySource;
	}

	public void setActivitySource(int activitySource) {
		this.activitySource = activitySource;
	}

	public String[] getSources() {
		return sources;
	}

	public void setSources(String[] sources) {
		this.sources = sources;
	}

	public boolean isBackgroundScanEnabled() {
		return isBackgroundScan;
	}

	public void setBackgroundScan(boolean isBackgroundScan) {
		this.isBackgroundScan = isBackgroundScan;
	}

	/**
	 * This method is overriding method from comparable interface to enable
	 * priority based sorting
	 */
	@Override
	public int compareTo(Object obj) {
		// Throws ClassCastException if obj is not a ScanItem.
		return compareByPriority((ScanItem)obj);
	}

	/**
	 * Method to compare ScanItem based on Priority
	 * 
	 * @param scanItem
	 *            input ScanItem to compare against
	 * @return result of comparing the two priorities
	 */
	public int compareByPriority(ScanItem scanItem) {
		// Lower priority values sort first: an install item (0) comes before a full scan (4).
		// Equal priorities return 0.
		return (Integer.valueOf((int)this.scanPriority)).compareTo(Integer.valueOf(scanItem.scanPriority));
	}

	@Override
	public String toString() {
		// Includes the callback's own toString output.
		return "ScanItem{" +
				"scanType=" + scanType +
				", activitySource=" + activitySource +
				", scanPriority=" + scanPriority +
				", sources=" + Arrays.toString(sources) +
				", isBackgroundScan=" + isBackgroundScan +
				", progressCallback=" + progressCallback +
				'}';
	}
}
