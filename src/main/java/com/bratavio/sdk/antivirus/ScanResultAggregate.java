/*
 * Holds running totals for one scan in public, mutable fields. Counters start at zero and every
 * Vector starts empty, so callers update the fields directly. The Vectors sort scanned files and
 * apps by the outcome of the action taken on them.
 */
package com.bratavio.sdk.antivirus;

import java.util.Vector;

public class ScanResultAggregate {


	public int totalFiles = 0;


	public int filesScanned = 0;


	public int fileThreats = 0;


	public int appsScanned = 0;


	public int appThreats = 0;

	public int fileThreatsSet = 0;

	public Vector threatList = new Vector();

	public Vector repairedFilesVector = new Vector();

	public Vector deletedFilesVector = new Vector();

	public Vector skippedFilesVector = new Vector();

	public Vector repairFailedFilesVector = new Vector();

	public Vector deleteFailedFilesVector = new Vector();

	public Vector systemFilesVector = new Vector();

	public Vector appsSkippedVector = new Vector();

	public Vector appsRemovedVector = new Vector();

	public Vector skippedAppThreatsVector = new Vector();

	public Vector removedAppThreatsVector = new Vector();


	/**
	 * Sizes are long, unlike the int counters, so totals above 2,147,483,647 still fit.
	 */
	public long totalSize = 0;

	public long scannedSize = 0;

	public Vector quarantinedFilesVector = new Vector();

	@Override
	public String toString() {
		// Each Vector's toString lists all of its elements, so a large scan gives a long string;
		// fileThreatsSet is not included.
		return "ScanResultAggregate{" +
				"totalFiles=" + totalFiles +
				", filesScanned=" + filesScanned +
				", fileThreats=" + fileThreats +
				", appsScanned=" + appsScanned +
				", appThreats=" + appThreats +
				", repairedFilesVector=" + repairedFilesVector +
				", deletedFilesVector=" + deletedFilesVector +
				", skippedFilesVector=" + skippedFilesVector +
				", repairFailedFilesVector=" + repairFailedFilesVector +
				", deleteFailedFilesVector=" + deleteFailedFilesVector +
				", systemFilesVector=" + systemFilesVector +
				", appsSkippedVector=" + appsSkippedVector +
				", appsRemovedVector=" + appsRemovedVector +
				", skippedAppThreatsVector=" + skippedAppThreatsVector +
				", removedAppThreatsVector=" + removedAppThreatsVector +
				", threatList=" + threatList +
				", totalSize=" + totalSize +
				", scannedSize=" + scannedSize +
				", quarantinedFilesVector=" + quarantinedFilesVector +
				'}';
	}
}
