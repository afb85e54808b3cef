/*
 * Forwards key events from views to a KeyEvent.Callback, keeping one DispatcherState so down and
 * up events can be tracked together.
 */
package com.bratavio.platform.ui;

import android.view.KeyEvent;
import android.view.View;

class KeyDispatcher implements View.OnKeyListener {
    private KeyEvent.DispatcherState dispatcherState;
    private KeyEvent.Callback callback;

    public KeyDispatcher(KeyEvent.Callback callback) {
        this.callback = callback;

        this.dispatcherState = new KeyEvent.DispatcherState();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        event.dispatch( //
            this.callback, //
            this.dispatcherState, //
            this.callback);

        // Returning false leaves the event unconsumed, so the view's own key handling still runs
        // after the callback.
        return false;
    }
}
