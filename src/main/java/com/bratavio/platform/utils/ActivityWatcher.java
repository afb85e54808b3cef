package com.bratavio.platform.utils;

import android.app.IActivityWatcher;
import com.bratavio.lib.logging.LogHelper;
import java.lang.reflect.Method;

/**
 * Base for watchers of activity changes through a hidden framework interface. Each instance
 * registers itself from its constructor.
 */
public abstract class ActivityWatcher extends IActivityWatcher.Stub {

	public static boolean isActivityWatcherSupported = false;
	
	@SuppressWarnings("unchecked")
	public final static void register(ActivityWatcher activityWacher) {
		try {
			Class activityManagerClass = Class.forName("android.app.ActivityManagerNative");
			// getDefault is static, so it is invoked with a null receiver.
			Object activityManagerInstance = activityManagerClass.getDeclaredMethod("getDefault", new Class<?>[0]).invoke(null);
			Class<?> activityWatcherClass = android.app.IActivityWatcher.class;
			Method registerActivityWacher = activityManagerInstance.getClass().getDeclaredMethod("registerActivityWatcher", activityWatcherClass);
			registerActivityWacher.invoke(activityManagerInstance, activityWacher);
			isActivityWatcherSupported = true;
		} catch (Exception e) {
			LogHelper.log("MAIN", 4, e.toString());
			isActivityWatcherSupported = false;
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public final static void unregister(ActivityWatcher activityWacher) {
		try {
			Class activityManagerClass = Class.forName("android.app.ActivityManagerNative");
			Object activityManagerInstance = activityManagerClass.getDeclaredMethod("getDefault", new Class<?>[0]).invoke(null);
			Method unRegisterActivityWatcher = activityManagerInstance.getClass().getDeclaredMethod("unregisterActivityWatcher", android.app.IActivityWatcher.class);
			unRegisterActivityWatcher.invoke(activityManagerInstance, activityWacher);
		} catch (Exception e) {
			LogHelper.log("MAIN", 4, e.toString());
		}
	}
	
	public ActivityWatcher() {
		super();
		register(this);
	}

	@Override
	protected void finalize() throws Throwable {
		// unregister catches its own exceptions, so finalize never fails on it.
		unregister(this);
		super.finalize();
	}

}
