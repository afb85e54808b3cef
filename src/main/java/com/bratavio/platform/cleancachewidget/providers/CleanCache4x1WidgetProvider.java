/*
 * Supplies the same CleanCacheWidget class as CleanCache1x1WidgetProvider, so the two providers
 * differ only by class, with all other behavior inherited from BaseWidgetProvider.
 */
package com.bratavio.platform.cleancachewidget.providers;

import com.bratavio.platform.cleancachewidget.task.CleanCacheWidget;
import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

public class CleanCache4x1WidgetProvider extends BaseWidgetProvider {

	@Override
	public Class<? extends BaseWidget> getWidgetClass() {
	
		return CleanCacheWidget.class; 
		
	}

}
