/*
 * Orders usage rows by totalBytes, largest first, and breaks ties by case-insensitive app name.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import java.util.Comparator;

final class UsageComparator implements Comparator<AppUsageItem> {

	@Override
	public int compare(AppUsageItem entry1, AppUsageItem entry2) {
		return compareEntries(entry1, entry2);
	}

	public int compareEntries(AppUsageItem entry1, AppUsageItem entry2) {

		int compareValue = 0;
		// A 5 MB row compared with a 2 MB row yields -1, which puts the larger row first.
		if (entry1.totalBytes > entry2.totalBytes) {
			compareValue = -1;
		} else if (entry1.totalBytes < entry2.totalBytes) {
			compareValue = 1;
		} else {
			// A null appName throws here and is then treated as equal (0).
			try {
				compareValue = entry1.appName.compareToIgnoreCase(entry2.appName);
			} catch (Exception e) {
				compareValue = 0;
			}
		}
		return compareValue;
	}

}
