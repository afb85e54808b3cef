/*
 * A Runnable that refreshes all widgets through the WidgetManager singleton on whatever thread
 * runs it, and keeps the WidgetService passed to its constructor.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.widget.WidgetManager;

class ServiceTask implements Runnable {

    final WidgetService owner;

    /**
     * Constructor
     *
     * @param service WidgetService
     */
    ServiceTask(final WidgetService service) {
        this.owner = service;
    }

    @Override
    public void run() {
        final WidgetManager widgetManager = WidgetManager.getInstance();

        widgetManager.refreshAllWidgets();
    }

}
