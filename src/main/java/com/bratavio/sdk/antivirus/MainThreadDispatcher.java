package com.bratavio.sdk.antivirus;

import android.os.Handler;
import android.os.Looper;

/**
 * Wraps an update listener so UpdateManager's worker thread reaches it on the main thread. Two
 * wrappers are equal when they wrap the same listener, so unregisterCallback can remove by a new
 * wrapper.
 */
class MainThreadDispatcher implements ScanCallback2 {
    private final ScanCallback2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MainThreadDispatcher(ScanCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void onCode(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCode(code);
            }
        });
    }

    @Override
    public void onFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MainThreadDispatcher && ((MainThreadDispatcher) other).listener.equals(listener);
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }
}
