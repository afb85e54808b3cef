package com.bratavio.sdk.cleancache;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

/**
 * Runs a scheduled automatic clean (measure, then clean) off the calling thread.
 */
class CleanCacheThread extends Thread {

    private final Context context;
    private final int jobId;

    CleanCacheThread(final Context context, final int jobId) {
        super("CleanCacheThread");
        this.context = context.getApplicationContext();
        this.jobId = jobId;
    }

    @Override
    public void run() {
        LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheThread: auto clean started for job " + jobId);
        if (!CleanCacheController.isAutoCleanCache(context)) {
            return;
        }
        long cleaned = CleanCacheController.getInstance().calculateAndCleanCache(context);
        LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheThread: auto clean done, bytes: " + cleaned);
    }
}
