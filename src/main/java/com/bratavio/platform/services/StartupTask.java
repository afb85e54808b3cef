/*
 * Runnable whose run calls refreshAllWidgets on the WidgetManager singleton; it holds the
 * WidgetService it was made for.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.widget.WidgetManager;

class StartupTask implements Runnable {
    final WidgetService owner;

    StartupTask(WidgetService widgetService) {
        owner = widgetService;
    }

    @Override
    public void run() {
        WidgetManager.getInstance().refreshAllWidgets();
    }
}
