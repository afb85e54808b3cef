/*
 * Runs one scheduled GCM task by handing its tag, read as a number, to the cleaning helper.
 */
package com.bratavio.platform.cleancache.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.cleancache.scheduler.CleanCacheHelper;

class GcmTaskRunner implements Runnable {

    final CleanCacheGCMTaskService service;

    final TaskParams params;

    GcmTaskRunner(final CleanCacheGCMTaskService service, final TaskParams params) {
        this.service = service;
        this.params = params;

    }

    @Override
    public void run() {

        // The tag must be a decimal integer, or parseInt throws NumberFormatException.
        CleanCacheHelper.onGcmTaskRun(Integer.parseInt(params.getTag()));
    }
}
