package com.bratavio.platform.renewal;

import com.bratavio.java.event.EventListener;

/**
 * Listener whose onStop and onStart3 both do nothing.
 */
public class NoopCallbacks implements EventListener {
    @Override
    public void onStop() {
    }

    @Override
    public void onStart3() {
    }
}
