/*
 * A widget provider for the 1x1 layout that hands all widget behaviour to ScanWidget.
 */
package com.bratavio.platform.scan.widget;

import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

public class ScanWidgetProvider1x1 extends BaseWidgetProvider {

    @Override
    public Class<? extends BaseWidget> getWidgetClass() {
        return ScanWidget.class;
    }
}
