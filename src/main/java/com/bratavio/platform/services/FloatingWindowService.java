package com.bratavio.platform.services;

import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.ExtendedTransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;

/**
 * Feature module 40 (FLOATING_WINDOW), switched by the floating-window setting
 * (GeneralSettings.setFloatingWindowEnabled). The home-screen floating window is shown while the module
 * runs and removed when it stops; both happen on the main thread, and each runnable checks the
 * state again, so a quick start/stop pair leaves the window as the last call asked. Switching the
 * module on while it runs (onRetry, as after the draw-over-apps permission is granted) shows the
 * window again.
 */
public class FloatingWindowService implements ExtendedTransactionListener, EventListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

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
        LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowService: start");
        running = true;
        handler.post(new FloatingWindowShowRunnable(this));
    }

    @Override
    public void onStop() {
        LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowService: stop");
        running = false;
        handler.post(new FloatingWindowHideRunnable(this));
    }

    @Override
    public void onRetry() {
        handler.post(new FloatingWindowShowRunnable(this));
    }

    @Override
    public void onTimeout() {
    }
}
