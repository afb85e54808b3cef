package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;

/**
 * Anti-theft job 29. Nothing in the tree schedules job 29 and its work is not shown anywhere, so
 * the job only logs that it ran.
 */
public class CallLogManager {

    public static void onStartJob2() {
        LogHelper.log("AT", 3, "CallLogManager: job 29 ran");
    }
}
