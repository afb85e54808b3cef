package com.bratavio.platform.news.newsdelivery;

final class NewsDownloadTask2 implements Runnable {
    @Override
    public void run() {
        // The timer restarts right after the task starts, not after it completes.
        new NewsDownloadTask().execute(new Void[0]);
        NewsController.restartTimer();
    }
}
