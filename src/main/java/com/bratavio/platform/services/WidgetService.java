package com.bratavio.platform.services;

import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Feature module 25 (WIDGET). While it runs, the home-screen widgets are redrawn when the module
 * starts and whenever a feature posts a changed menu entry to the dashboard (target 39, event 98),
 * since the widgets show the same feature states as the menu.
 */
public class WidgetService implements TransactionListener, EventListener, Handler2 {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onFinished() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onStart() {
        LogHelper.log("WIDGETS", 1, "WidgetService: start");
        ApplicationManager.getInstance().addNotifier(39, this, 0);
        handler.post(new StartupTask(this));
    }

    @Override
    public void onStop() {
        LogHelper.log("WIDGETS", 1, "WidgetService: stop");
        ApplicationManager.getInstance().removeNotifier(39, this, 0);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int handle(int eventId, Object data) {
        if (eventId == 98) {
            handler.post(new WidgetUpdateTask(this));
        }
        return 2;
    }
}
