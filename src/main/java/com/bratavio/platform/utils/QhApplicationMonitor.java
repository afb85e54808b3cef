package com.bratavio.platform.utils;

import android.app.ActivityManager;
import android.content.Context;
import com.bratavio.platform.ApplicationManager;

/**
 * Sends event 17 whenever the foreground package changes.
 */
public class QhApplicationMonitor extends ActivityWatcher {

	private String packageName;
	private ActivityManager activityManager;
	
	public QhApplicationMonitor() {
		super();
		Context context = ApplicationManager.getInstance().getContext();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Starts with this app's own package, so the first switch away from it is reported.
		packageName = context.getPackageName();
	}
	
	private String getRunningApplicationIdentifier() {
		return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
	}
	
	@Override
	public void activityResuming(int activityId) {
		synchronized (this) {
			String oldPackageName = packageName;
			packageName = getRunningApplicationIdentifier();
			// A resume inside the same package sends nothing.
			if(packageName.equals(oldPackageName)) 
				return;
		}
		
		AppInfo2 app = new AppInfo2(packageName);
		ApplicationManager.getInstance().notifyEvent(17, app,26);
	}

	@Override
	public void closingSystemDialogs(String name) {
	}

}
