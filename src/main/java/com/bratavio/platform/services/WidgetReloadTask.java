/*
 * Runnable that, when run, asks the WidgetManager singleton to refresh every widget, keeping the
 * WidgetService it received.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.widget.WidgetManager;

class WidgetReloadTask implements Runnable {

    final WidgetService widgetService;

    WidgetReloadTask(WidgetService widgetService) {
        this.widgetService = widgetService;
    }

    @Override
    public void run() {
        WidgetManager.getInstance().refreshAllWidgets();
    }
}
