/*
 * Runnable that, when run, calls onDestroyWidget on the widget it was constructed with.
 */
package com.bratavio.platform.optimization.widget;

class ListenerRunnable implements Runnable {
    final OptimizationWidget listener;
    ListenerRunnable(OptimizationWidget l) {
        listener = l;
    }
    public void run() {
        listener.onDestroyWidget();
    }
}
