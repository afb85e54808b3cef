/*
 * Runnable that, when run, asks the WidgetManager singleton to refresh all widgets, holding the
 * WidgetService it was built with.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.widget.WidgetManager;

class WidgetRefreshTask implements Runnable {

    final WidgetService widgetService;

     WidgetRefreshTask(WidgetService widgetService) {
        this.widgetService = widgetService;
    }

    @Override
    public void run() {
        WidgetManager.getInstance().refreshAllWidgets();
    }
}
