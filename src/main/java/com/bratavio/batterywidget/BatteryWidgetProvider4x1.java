package com.bratavio.batterywidget;

import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

/**
 * Widget provider for the 4x1 battery widget, backed by {@link BatteryWidgetHandler}.
 */
public class BatteryWidgetProvider4x1 extends BaseWidgetProvider {

	@Override
	public Class<? extends BaseWidget> getWidgetClass() {
		// Returns the handler class that backs this 4x1 provider.
		return BatteryWidgetHandler.class;
	}

}
