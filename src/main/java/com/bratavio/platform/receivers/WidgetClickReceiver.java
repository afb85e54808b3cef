package com.bratavio.platform.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.WidgetManager;

/**
 * Handles clicks on widget views. Each click action carries the widget id and class as extras, and
 * the action-button and result clicks also carry a widget type. The create*Intent factories below
 * build those PendingIntents.
 */
public class WidgetClickReceiver extends BroadcastReceiver {
    public WidgetClickReceiver() {
			super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Received broadcast").toString());
        // A click without a widget id cannot be routed, so it is dropped here before any
        // WidgetManager call.
        int widgetId = getWidgetId(intent);
        if (-1 == widgetId)
            return;
        // A missing class is only logged; dispatch continues with a null class.
        String widgetClass = getWidgetClass(intent);
        // Actions not listed here fall through without any handling.
        switch (intent.getAction()) {
            case "com.qh.platform.widgets.1":
                LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Click on initial screen for widget id=").append(widgetId).toString());
                WidgetManager.getInstance().onClickInitialScreen(widgetId, widgetClass);
                break;
            case "com.qh.platform.widgets.2":
                LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Click on action button for widget id=").append(widgetId).toString());
                // The type comes from EXTRA_WIDGET_TYPE and is -1 when absent.
                WidgetManager.getInstance().onClickActionButton(widgetId, widgetClass, getWidgetType(intent));
                break;
            case "com.qh.platform.widgets.3":
                LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Click on progress screen for widget id=").append(widgetId).toString());
                WidgetManager.getInstance().onClickProgressScreen(widgetId, widgetClass);
                break;
            case "com.qh.platform.widgets.4":
                LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Click on cancel button for widget id=").append(widgetId).toString());
                WidgetManager.getInstance().onClickCancelButton(widgetId, widgetClass);
                break;
            case "com.qh.platform.widgets.5":
                LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Click on result screen for widget id=").append(widgetId).toString());
                WidgetManager.getInstance().onClickResultScreen(widgetId, widgetClass, getWidgetType(intent));
                break;
            case "com.qh.platform.widgets.6":
                LogHelper.log("WIDGETS", 1, (new StringBuilder()).append("WidgetClickReceiver: Click on uninitialized screen for widget id=").append(widgetId).toString());
                WidgetManager.getInstance().onClickUninitializedScreen(widgetId, widgetClass);
                break;
        }
    }

    /**
     * Returns -1 when the extra is absent, and callers treat -1 as "no widget".
     */
    private static int getWidgetId(Intent intent) {
        int widgetId = intent.getIntExtra("EXTRA_WIDGET_ID", -1);
        if (-1 == widgetId)
            LogHelper.log("WIDGETS", 5, (new StringBuilder()).append("WidgetClickReceiver: Failed to extract widget id from intent").toString());
        return widgetId;
    }

    private static String getWidgetClass(Intent intent) {
        String widgetClass = intent.getStringExtra("EXTRA_WIDGET_CLASS");
        if (widgetClass == null)
            LogHelper.log("WIDGETS", 5, (new StringBuilder()).append("WidgetClickReceiver: Failed to extract widget class from intent").toString());
        return widgetClass;
    }

    private static int getWidgetType(Intent intent) {
        int widgetType = intent.getIntExtra("EXTRA_WIDGET_TYPE", -1);
        if (-1 == widgetType)
            LogHelper.log("WIDGETS", 5, (new StringBuilder()).append("WidgetClickReceiver: Failed to extract widget type from intent").toString());
        return widgetType;
    }

    /**
     * The id extra holds the widget's layout id, which onReceive reads back as the widget id. The
     * intent is explicit, so only this receiver gets it.
     */
    public static PendingIntent createUninitializedIntent(Context context, BaseWidget baseWidget) {
        Intent intent = new Intent(context, com.bratavio.platform.receivers.WidgetClickReceiver.class);
        intent.setAction("com.qh.platform.widgets.6");
        intent.putExtra("EXTRA_WIDGET_ID", baseWidget.getLayoutId());
        intent.putExtra("EXTRA_WIDGET_CLASS", baseWidget.getClass().getName());
        // The layout id is the request code. PendingIntents also differ by action, so the six
        // actions for one widget stay separate, and FLAG_UPDATE_CURRENT only refreshes extras on a
        // matching one.
        return PendingIntent.getBroadcast(context, baseWidget.getLayoutId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createInitialIntent(Context context, BaseWidget baseWidget) {
        Intent intent = new Intent(context, com.bratavio.platform.receivers.WidgetClickReceiver.class);
        intent.setAction("com.qh.platform.widgets.1");
        intent.putExtra("EXTRA_WIDGET_ID", baseWidget.getLayoutId());
        intent.putExtra("EXTRA_WIDGET_CLASS", baseWidget.getClass().getName());
        return PendingIntent.getBroadcast(context, baseWidget.getLayoutId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createActionIntent(Context context, BaseWidget baseWidget, int widgetType) {
        Intent intent = new Intent(context, com.bratavio.platform.receivers.WidgetClickReceiver.class);
        intent.setAction("com.qh.platform.widgets.2");
        intent.putExtra("EXTRA_WIDGET_ID", baseWidget.getLayoutId());
        intent.putExtra("EXTRA_WIDGET_CLASS", baseWidget.getClass().getName());
        intent.putExtra("EXTRA_WIDGET_TYPE", widgetType);
        // Adding the type gives each widget type its own request code (layout 100, type 2 gives
        // 102), so action intents for different types don't replace each other.
        return PendingIntent.getBroadcast(context, baseWidget.getLayoutId() + widgetType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createProgressIntent(Context context, BaseWidget baseWidget) {
        Intent intent = new Intent(context, com.bratavio.platform.receivers.WidgetClickReceiver.class);
        intent.setAction("com.qh.platform.widgets.3");
        intent.putExtra("EXTRA_WIDGET_ID", baseWidget.getLayoutId());
        intent.putExtra("EXTRA_WIDGET_CLASS", baseWidget.getClass().getName());
        return PendingIntent.getBroadcast(context, baseWidget.getLayoutId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createCancelIntent(Context context, BaseWidget baseWidget) {
        Intent intent = new Intent(context, com.bratavio.platform.receivers.WidgetClickReceiver.class);
        intent.setAction("com.qh.platform.widgets.4");
        intent.putExtra("EXTRA_WIDGET_ID", baseWidget.getLayoutId());
        intent.putExtra("EXTRA_WIDGET_CLASS", baseWidget.getClass().getName());
        return PendingIntent.getBroadcast(context, baseWidget.getLayoutId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createResultIntent(Context context, BaseWidget baseWidget, int widgetType) {
        Intent intent = new Intent(context, com.bratavio.platform.receivers.WidgetClickReceiver.class);
        intent.setAction("com.qh.platform.widgets.5");
        intent.putExtra("EXTRA_WIDGET_ID", baseWidget.getLayoutId());
        intent.putExtra("EXTRA_WIDGET_CLASS", baseWidget.getClass().getName());
        intent.putExtra("EXTRA_WIDGET_TYPE", widgetType);
        // Uses the same layoutId + widgetType request code as the action intent. The result action
        // keeps the two apart.
        return PendingIntent.getBroadcast(context, baseWidget.getLayoutId() + widgetType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
