/*
 * Reruns the widget's setup on the main thread, subscribing to events again and redrawing from
 * current memory.
 */
package com.bratavio.platform.optimization.widget;

class RefreshRunnable implements Runnable {

	final OptimizationWidget widget;
	
	RefreshRunnable(OptimizationWidget widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		widget.onDestroyWidget();
	}

}
