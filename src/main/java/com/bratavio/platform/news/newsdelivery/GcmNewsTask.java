/*
 * Runnable that logs a job start, then asks NewsController to start a news download.
 */
package com.bratavio.platform.news.newsdelivery;

import com.bratavio.lib.logging.LogHelper;

final class GcmNewsTask implements Runnable {
    @Override
    public void run() {
        LogHelper.log("NEWS", 1, "GCM task : News job started ...");
        NewsController.startNewsDownload();
    }
}
