/*
 * Turns Android widget lifecycle callbacks into WidgetManager calls keyed by getWidgetClass, so
 * each subclass only has to name its BaseWidget type.
 */
package com.bratavio.platform.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

/**
 * Base class for all widget providers
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Returns the class to associate with this provider.
     *
     * @return BaseWidget sub-class
     */
    public abstract Class<? extends BaseWidget> getWidgetClass();

    @Override
    public void onEnabled(Context context) {
        LogHelper.log("WIDGETS", 1, "BaseWidgetProvider: onEnabled for class: " + getClass());
        // Android calls onEnabled when the first instance of this provider is placed, so the class
        // is added once and not once per instance.
        WidgetManager.getInstance().addWidget(getWidgetClass());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogHelper.log("WIDGETS", 1, "BaseWidgetProvider: onUpdate for class: " + getClass());
        // The given appWidgetIds are not used; the refresh is requested for the widget class as a
        // whole.
        WidgetManager.getInstance().refreshWidget(getWidgetClass());
    }

    @Override
    public void onDisabled(final Context context) {
        LogHelper.log("WIDGETS", 1, "BaseWidgetProvider: onDisabled for class: " + getClass());
        // Android calls onDisabled after the last instance is removed, and the class is then
        // passed to removeWidget.
        WidgetManager.getInstance().removeWidget(getWidgetClass());
    }
}
