package com.bratavio.platform.services;

import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;

/**
 * Feature module 25 (WIDGET). The home-screen widgets are redrawn when the module starts; after
 * that each widget follows its own events (6, 45, screen state), which it registers in its
 * refresh. Refreshing on each dashboard menu entry (target 39, event 98) looped: a widget's
 * refresh reports memory (45/96), which posts a menu entry (39/98) again.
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
        handler.post(new StartupTask(this));
    }

    @Override
    public void onStop() {
        LogHelper.log("WIDGETS", 1, "WidgetService: stop");
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int handle(int eventId, Object data) {
        return 2;
    }
}
