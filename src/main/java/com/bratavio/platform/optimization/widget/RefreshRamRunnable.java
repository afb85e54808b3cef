/*
 * Carries a MemoryInfo snapshot to the main thread, where running it redraws the widget's initial
 * screens through refreshRamValues.
 */
package com.bratavio.platform.optimization.widget;

import com.bratavio.platform.optimization.MemoryInfo;

class RefreshRamRunnable implements Runnable {

	final MemoryInfo ramInfo;
	final OptimizationWidget widget;

	RefreshRamRunnable(OptimizationWidget widget, MemoryInfo ramInfo) {
		this.widget = widget;
		this.ramInfo = ramInfo;
	}

	@Override
	public void run() {
		widget.refreshRamValues(ramInfo);
	}
}
