/*
 * Holds one installed app's label, package name, icon and a selection flag that starts true;
 * equality compares package names only.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.graphics.drawable.Drawable;

class AppInfo {

	public CharSequence label;
	public String packageName;
	public Drawable icon;
	public boolean selected;
	
	AppInfo() {
		selected = true;
	}

	@Override
	public boolean equals(Object o) {
 
		return this == o || (o != null && o instanceof AppInfo && packageName.equals(((AppInfo) o).packageName));
	}
}
