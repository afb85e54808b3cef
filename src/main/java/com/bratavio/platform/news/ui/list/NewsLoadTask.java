/*
 * Loads news for NewsListFragment off the main thread: it reads all News from NewsController and
 * all stored NewsItems from NewsDatabase, stores them in the fragment's static lists, and sorts a
 * copy with NewsItem.comparator. For each sorted entry it publishes the first News whose date
 * equals the entry's timestamp; the main-thread callbacks append it through addNewsItem and
 * finally refresh the empty view. The fragment is held weakly so a pending task does not keep it
 * alive.
 */
package com.bratavio.platform.news.ui.list;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.messenger.News;
import com.bratavio.platform.news.newsdelivery.NewsController;
import com.bratavio.platform.news.newsdelivery.NewsItem;
import com.bratavio.platform.news.status.database.NewsDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

class NewsLoadTask extends AsyncTask<Void, News, Void> {

  WeakReference<NewsListFragment> fragmentRef;
  
  public NewsLoadTask(NewsListFragment fragment) {
    fragmentRef = new WeakReference<NewsListFragment>(fragment);
  }
  
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    NewsController newsCtrl = new NewsController();
    News[] newsData = newsCtrl.getAllNews();
    ArrayList<NewsItem> entries = NewsDatabase.getInstance().getAllEntries();
    // newsItems is assigned even when entries is null; sortedNewsItems then keeps its previous
    // list.
    NewsListFragment.newsItems = entries;
      if (entries != null) {
          // Copying before sorting leaves newsItems in database order.
          ArrayList<NewsItem> sortedItems = new ArrayList<NewsItem>(entries);
          NewsListFragment.sortedNewsItems = sortedItems;

          Collections.sort(sortedItems, NewsItem.comparator);

          if (newsData != null && newsData.length > 0) {
              LogHelper.log("NEWS", 1, "FrgNewsList : newsData size : " + newsData.length + " sortedNewsList size: " + sortedItems.size());

              // Publish each stored entry's matching news in sorted order
              for (NewsItem newsItem : sortedItems) {
                  for (News newsElement : newsData) {
                      LogHelper.log("NEWS", 1, "FrgNewsList : got com.bratavio.ui.news : " + newsElement.getMessage());

                      Calendar cal = newsElement.getNewsDate();
                      // Matching needs exact millisecond equality: an entry with timestamp 5000
                      // publishes the first News whose date reads 5000 ms, and the break limits
                      // each entry to one News.
                      if (newsItem.timestamp == cal.getTimeInMillis()) {
                          LogHelper.log("NEWS", 1, "FrgNewsList : publishing com.bratavio.ui.news : " + newsElement.getMessage());
                          publishProgress(newsElement);
                          break;
                      }
                  }
              }
          }
      }
      return null;
  }
  
  @Override
  protected void onCancelled() {
    super.onCancelled();
  }
  
  @Override
  protected void onProgressUpdate(News... values) {
    super.onProgressUpdate(values);
    // publishProgress here always passes one News, so only values[0] is read.
    if (fragmentRef.get() != null && values!=null) {
      LogHelper.log("NEWS", 1, "FrgNewsList : onProgressUpdate ");
      fragmentRef.get().addNewsItem(values[0]);
    }
  }
  
  @Override
  protected void onPostExecute(Void result) {
    if (fragmentRef.get() != null)
      fragmentRef.get().updateEmptyView();
    
  }
}
