/*
 * Runnable whose run calls refreshAllWidgets on the WidgetManager singleton; it holds the
 * WidgetService it was made for.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.widget.WidgetManager;

class RetryStartupTask implements Runnable {
    final WidgetService owner;

    RetryStartupTask(WidgetService widgetService) {
        owner = widgetService;
    }

    @Override
    public void run() {
        WidgetManager.getInstance().refreshAllWidgets();
    }
}
