/*
 * Checks for a news update on a background thread and handles the result back on the UI thread.
 * doInBackground hands off to fetchNews, which asks NewsManager for an update only while feature
 * 16 is running and otherwise returns null. onPostExecute hands that result to notifyNews.
 */
package com.bratavio.platform.news.newsdelivery;

import android.os.AsyncTask;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.messenger.News;
import com.bratavio.platform.ApplicationManager;

public class NewsDownloadTask extends AsyncTask<Void, Void, News> {

	@Override
	protected News doInBackground(Void... arg) {
		return fetchNews(arg);
	}

	@Override
	protected void onPostExecute(News result) {
		notifyNews(result);
	}
	
	protected News fetchNews(Void... args) {
		LogHelper.log("NEWS", Log.DEBUG,
				"NewsHelper -> NewsAsyncTask-> doInBackground()");
		News news = null;
		// 16 identifies the news feature
		if ((ApplicationManager.getInstance()
				.isFeatureRunning(16))) {
			LogHelper
					.log("NEWS",
							Log.DEBUG,
							"NewsHelper -> NewsAsyncTask-> News service is running. Downloading the com.bratavio.ui.news.");
			news = NewsManager.checkForNewsUpdate();
		}
		return news;
	}
	
	protected void notifyNews(News news){
		// A null result, whether from a stopped feature or from no update, leaves the controller's
		// notify status untouched.
		if (news != null) {
				NewsController controller = new NewsController();
				controller.setNotifyStatus(false);
		}
	}
}
