/*
 * Background task that waits briefly, kills running apps, records the optimization time and passes
 * the freed byte count back to the presenter. onPreExecute tells the presenter the task has
 * started. onPostExecute reports the result, and onCancelled clears the presenter's killTask
 * instead.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;

import java.lang.ref.WeakReference;

class KillAppsTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The reference is weak so the task does not keep the presenter alive, and the later callbacks
	 * skip reporting once it is gone.
	 */
	private final WeakReference<DetailsPresenter> presenterRef;
	/**
	 * Written on the background thread and read in onPostExecute. It stays 0 if the kill step
	 * never ran or was interrupted.
	 */
	private long freedBytes;

	public KillAppsTask(DetailsPresenter uhh) {
		freedBytes = 0;
		presenterRef = new WeakReference<DetailsPresenter>(uhh);
	}

	@Override
	protected void onPreExecute() {
		presenterRef.get().onOptimizeTaskStart();
	}

	@Override
	protected Void doInBackground(Void... args) {

		log(3, "doInBackground");
		// Do not kill apps too early, has been giving problems
		SystemClock.sleep(1300);

		// Cancelling during the sleep skips the kill step entirely, and AsyncTask then calls
		// onCancelled instead of onPostExecute.
		if (!isCancelled()) {
			try {
				freedBytes = OptimizationHelper.killRunningAppsAndReturnRamFreed(
						ApplicationManager.getAppContext(), true);
				OptimizationSettings.setRecentOptimizationTime(
								ApplicationManager.getAppContext());
			} catch (InterruptedException e) {
				log(5, "Kill running apps task interrupted.", e);
				if (isCancelled())
					return null;
			}

			if (isCancelled()) {
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		log(3, "onCancelled");

		DetailsPresenter uhh = presenterRef.get();
		if (null != uhh) {
			// Dropping the reference lets the presenter start a fresh task later.
			uhh.killTask = null;
		}
	}

	protected void onPostExecute(Void arg) {
		log(3, "onPostExecute");
		DetailsPresenter uhh = presenterRef.get();
		if (null != uhh) {
			uhh.onOptimizeTaskFinish(freedBytes);
		}
	}

	void log(int level, String msg) {
		log(level, msg, null);
	}

	void log(int level, String msg, Exception ex) {
		FloatingDetailsScreen.log(level, "OptimizeTask: " + msg, ex);
	}
}
