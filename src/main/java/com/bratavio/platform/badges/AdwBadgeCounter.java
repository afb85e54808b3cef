/*
 * Badge counter for the launcher that listens for the com.anddoes.launcher counter broadcast.
 * setCount puts the count, package and class into that intent and broadcasts it.
 */
package com.bratavio.platform.badges;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public class AdwBadgeCounter extends BadgeCounter {

	@Override
	protected void setCount(int count) {
      Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
      intent.putExtra("package", getPackageName());
      intent.putExtra("count", count);
      intent.putExtra("class", getClassName());
      context.sendBroadcast(intent);
    }
	@Override
	public List<String> getSupportedPackages() {
		return Arrays.asList("com.anddoes.launcher");
	}

	/**
	 * Protected, so only subclasses or classes in this package can create it.
	 */
	protected AdwBadgeCounter() {
		super(null);
	}
}
