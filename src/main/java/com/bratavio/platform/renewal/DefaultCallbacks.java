package com.bratavio.platform.renewal;

import com.bratavio.java.event.EventListener;

/**
 * Listener whose onStart and onStop both do nothing.
 */
public class DefaultCallbacks implements EventListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
