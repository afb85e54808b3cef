package com.bratavio.platform.receivers;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AppInfo2;

/**
 * Sends event 17 with the widget and its id when it runs, so the notification can be posted to
 * another thread.
 */
public final class WidgetUpdateTask implements Runnable {
	private int widgetId;
	private AppInfo2 widget;

	public WidgetUpdateTask(int id, AppInfo2 newWidget) {
		this.widgetId = id;
		this.widget = newWidget;
	}

	@Override
	public void run() {
		ApplicationManager.getInstance().notifyEvent(17, this.widget, this.widgetId);
	}

}
