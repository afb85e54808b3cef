/*
 * Receives home-screen widget update broadcasts through the platform's AppWidgetProvider base
 * class.
 */
package com.bratavio.platform.optimization.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class OptOneTapWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	}
}
