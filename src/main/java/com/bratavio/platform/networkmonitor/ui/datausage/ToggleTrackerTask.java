/*
 * Turns the network tracker on or off away from the main thread, following the settings fragment's
 * trackerEnabled flag, then calls the fragment back when done. The fragment is held weakly, so a
 * running task does not keep it reachable, and failures in either step are logged and swallowed.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

import java.lang.ref.WeakReference;

class ToggleTrackerTask extends AsyncTask<Void, Void, Void>{
	private final WeakReference<NetworkTrackerSettingsFragment> activityRef;

	public ToggleTrackerTask(NetworkTrackerSettingsFragment networkTrackerSettingsFragment){
		super();
		this.activityRef = new WeakReference<NetworkTrackerSettingsFragment>(networkTrackerSettingsFragment);
	}

	@Override
	protected Void doInBackground(Void... params){
		final TrackerHelper tracker = TrackerHelper.getInstance();
		try{
			if(activityRef.get().trackerEnabled){
				tracker.enableTracker();
			}else{
				tracker.disableTracker();
			}
		}catch(Exception e){
			LogHelper.logException("NETWORK_MONITOR", 5, "DuSettings: Error in ToggleTrackerTask doInBackground", e);
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void hotword){
		onToggled(hotword);
	}

	protected void onToggled(Void voice){
		// The fragment may have been collected by the time the task finishes, and then no callback
		// is made.
		if(activityRef.get() == null){
			return;
		}
		try{
			activityRef.get().onTrackerTaskFinished();
		}catch(Exception e){
			LogHelper.logException("NETWORK_MONITOR", 5, "DuSettings: Error in ToggleTrackerTask onPoseExecute", e);
			return;
		}
	}
}
