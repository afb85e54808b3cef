package com.bratavio.platform.renewal;

import com.bratavio.java.event.EventListener;

/**
 * Listener whose onStart and onStop both do nothing.
 */
public class EmptyCallbacks implements EventListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
