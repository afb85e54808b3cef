package com.bratavio.platform.badges;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bratavio.lib.logging.LogHelper;

import java.util.Collections;
import java.util.List;

/**
 * Unread-count badge on the app's launcher icon. {@link #getInstance(Context)} picks the counter
 * that supports the default home screen (ADW, Tesla); with any other launcher the badge is not
 * shown. {@link #init()} clears the badge.
 */
public abstract class BadgeCounter {
	private static BadgeCounter instance;

	protected Context context;

	protected BadgeCounter(Context context) {
		this.context = context;
	}

	protected abstract void setCount(int count) throws BadgeException;

	public abstract List<String> getSupportedPackages();

	public static synchronized BadgeCounter getInstance(Context context) {
		if (instance == null) {
			String launcherPackage = getLauncherPackage(context);
			BadgeCounter[] counters = { new AdwBadgeCounter(), new TeslaBadgeCounter() };
			for (BadgeCounter counter : counters) {
				if (launcherPackage != null && counter.getSupportedPackages().contains(launcherPackage)) {
					instance = counter;
					break;
				}
			}
			if (instance == null) {
				instance = new BadgeCounter(null) {
					@Override
					protected void setCount(int count) {
					}

					@Override
					public List<String> getSupportedPackages() {
						return Collections.emptyList();
					}
				};
			}
			instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return instance;
	}

	public void init() {
		try {
			setCount(0);
		} catch (BadgeException e) {
			LogHelper.log("BADGES", 5, "Could not clear the badge count: " + e.getMessage());
		}
	}

	protected String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * The launcher activity of this app, which the badge belongs to.
	 */
	protected String getClassName() {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launchIntent != null ? launchIntent.getComponent() : null;
		return component != null ? component.getClassName() : "";
	}

	private static String getLauncherPackage(Context context) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo home = context.getPackageManager().resolveActivity(homeIntent, 0);
		return home != null && home.activityInfo != null ? home.activityInfo.packageName : null;
	}
}
