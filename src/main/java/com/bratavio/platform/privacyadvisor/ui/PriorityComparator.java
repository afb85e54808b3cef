/*
 * Sorts permission records by risk count, highest first, and casts both arguments to
 * AppPermissionRecord.
 */
package com.bratavio.platform.privacyadvisor.ui;

import com.bratavio.sdk.privacy.AppPermissionRecord;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) 
	{
		final AppPermissionRecord item1 = (AppPermissionRecord)object1;
		final AppPermissionRecord item2 = (AppPermissionRecord)object2;
		return comparePriority(item1, item2);
	}

	// Records with a higher risk count come first.
	public int comparePriority(AppPermissionRecord item1, AppPermissionRecord item2)
	{
		// Equal counts return 0, which leaves their order to the sort. For counts 5 and 2, the
		// first record gets -1 and sorts ahead.
		int priority = 0;
		final int critical1 = item1.getRiskCnt();
		final int critical2 = item2.getRiskCnt();
		if(critical1 != critical2)
			if(critical1 > critical2)
				priority = -1;
			else
			if(critical1 < critical2)
				priority = 1;
		return priority;
	}
}
