/*
 * Holds one app entry for a list: package and display name, size in bytes, a last-used value, and
 * a selection flag that starts cleared.
 */
package com.bratavio.platform.optimization.ui.cards;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class AppItem extends ConfigFlags {
	public boolean selected;
	public String appName, packageName;
	public long sizeBytes;
	public long lastUsed;

	public AppItem(String packageName, String appName, long sizeBytes, long lastUsed) {
		super();
		this.appName = appName;
		this.packageName = packageName;
		this.sizeBytes = sizeBytes;
		this.lastUsed = lastUsed;
		this.selected = false;
	}
}
