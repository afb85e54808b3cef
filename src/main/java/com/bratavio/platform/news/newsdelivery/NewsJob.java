/*
 * Runnable task that logs the start of a news job and then starts the news download through
 * NewsController.
 */
package com.bratavio.platform.news.newsdelivery;

import com.bratavio.lib.logging.LogHelper;

final class NewsJob implements Runnable 
{
	@Override
	public void run() {
		LogHelper.log("NEWS", 1, "News job started ...");
		NewsController.startNewsDownload();
	}
}
