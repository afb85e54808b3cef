/*
 * Sorts permission records alphabetically by app name; compare casts both arguments to
 * AppPermissionRecord, so any other type throws ClassCastException.
 */
package com.bratavio.platform.privacyadvisor.ui;

import com.bratavio.sdk.privacy.AppPermissionRecord;

import java.util.Comparator;

final class NameComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2)
	{
		final AppPermissionRecord item1 = (AppPermissionRecord)object1;
		final AppPermissionRecord item2 = (AppPermissionRecord)object2;
		return compareNames(item1, item2);
	}

	public int compareNames(AppPermissionRecord item1, AppPermissionRecord item2)
	{
		String name1 = item1.getAppName();
		String name2 = item2.getAppName();
		// Case is ignored, so "maps" and "Maps" compare as equal and return 0.
		return name1.compareToIgnoreCase(name2);
	}
}
