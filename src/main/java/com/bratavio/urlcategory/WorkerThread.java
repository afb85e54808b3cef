/*
 * Background thread that, once started, runs the controller's refreshHierarchy and then
 * refreshCache, one time each.
 */
package com.bratavio.urlcategory;

class WorkerThread extends Thread {

    final UrlCatEngine controller;

    WorkerThread(UrlCatEngine controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.refreshHierarchy();
        controller.refreshCache();
    }
}
