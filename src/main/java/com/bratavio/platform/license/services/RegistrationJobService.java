/*
 * JobScheduler service that runs each job in a RegistrationJobTask on a new thread.
 */
package com.bratavio.platform.license.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RegistrationJobService extends JobService {

	@Override
	public boolean onStartJob(JobParameters params) {
		Thread thread = new Thread(new RegistrationJobTask(this, params));
		thread.start();
	    

        // true tells the system the job is still running after this method returns.
        return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// true asks the system to reschedule a job stopped early.
		return true;
	}

}
