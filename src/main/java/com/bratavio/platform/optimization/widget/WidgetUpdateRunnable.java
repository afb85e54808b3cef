/*
 * Runnable that, when run, reads current memory info through OptimizationHelper using the
 * application context and passes it to the widget's refreshRamValues. It holds the widget
 * strongly, unlike KillAppsTask's weak reference.
 */
package com.bratavio.platform.optimization.widget;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;

class WidgetUpdateRunnable implements Runnable {
    final OptimizationWidget listener;
    WidgetUpdateRunnable(OptimizationWidget l) {
        listener = l;
    }
    public void run() {
        MemoryInfo memInfo = OptimizationHelper.getMemoryInfo(ApplicationManager.getAppContext());
        listener.refreshRamValues(memInfo);
    }
}
