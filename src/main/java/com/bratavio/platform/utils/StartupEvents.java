package com.bratavio.platform.utils;

import android.annotation.SuppressLint;
import android.os.Handler;

@SuppressLint("NewApi")
public class StartupEvents {


	public static final Runnable createRunnable(){
		Runnable mRunnableService = new StartupChecker();
		return mRunnableService;
	}

	

	public static final void scheduleRefresh() {
		// Runs 2000 ms later on a background looper, which keeps the refresh off the calling
		// thread.
		Handler handler = BackgroundHandler.newLooper();
		handler.postDelayed(new RefreshTask(), 2000);
	}

}
