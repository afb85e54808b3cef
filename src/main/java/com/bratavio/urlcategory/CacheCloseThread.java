/*
 * Runs the given engine's isReady call on its own thread once the thread is started.
 */
package com.bratavio.urlcategory;

class CacheCloseThread extends Thread {

    final UrlCatEngine manager;

    CacheCloseThread(UrlCatEngine manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.isReady();
    }
}
