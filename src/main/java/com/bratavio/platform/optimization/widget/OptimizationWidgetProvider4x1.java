/*
 * BaseWidgetProvider subclass whose only job is to name OptimizationWidget as its widget class,
 * the same class the 1x1 provider returns.
 */
package com.bratavio.platform.optimization.widget;

import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

public class OptimizationWidgetProvider4x1 extends BaseWidgetProvider {

    @Override
    public Class<? extends BaseWidget> getWidgetClass() {
        return OptimizationWidget.class;
    }
}
