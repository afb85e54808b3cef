/*
 * Turns package install, removal, change and replace broadcasts into WidgetUpdateTask jobs posted
 * to a background looper, so the receiver itself only builds the payload. The package name comes
 * from the intent's data URI. When extras exist, the replacing flag is stored on the AppInfo2
 * through setSelected. Removal also notifies the application manager. The latest intent is kept in
 * a public static field.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.ChangedComponents;

/**
 * Class that handles application install-update-uninstall related notification
 * events and posts them to the background handler.
 *
 */
public class ApplicationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, final Intent intent) 
	{
		Bundle extras = intent.getExtras();

		// Stored before any parsing, so it holds this intent even if a later step throws.
		lastIntent = intent;

		// For a URI such as package:com.example.app, the scheme-specific part is com.example.app.
		String pkgName 	 = intent.getData().getEncodedSchemeSpecificPart();
		AppInfo2 appInfo = new AppInfo2(pkgName);

		if (extras != null) {
			// Defaults to false when the extra is absent, so the AppInfo2 is not marked as a
			// replacement.
			appInfo.setSelected(extras.getBoolean(Intent.EXTRA_REPLACING, false));
		}

		String action = intent.getAction();
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)) 
		{
			BackgroundHandler.newLooper().post(new WidgetUpdateTask(24, appInfo));
		}
		else if(action.equals(Intent.ACTION_PACKAGE_REMOVED))
		{
			BackgroundHandler.newLooper().post(new WidgetUpdateTask(25, appInfo));

			ApplicationManager.getInstance().notifyEvent(10, new ResultPayload(4), 56);

		}
		else if(action.equals(Intent.ACTION_PACKAGE_CHANGED))
		{
			// getStringArrayExtra returns null when the broadcast carries no list, and
			// ChangedComponents receives it as is.
			String[] componentList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
			ChangedComponents changedComponents = new ChangedComponents(appInfo, componentList);
			BackgroundHandler.newLooper().post(new WidgetUpdateTask(50, changedComponents));
		}
		else if(action.equals(Intent.ACTION_PACKAGE_REPLACED))
		{
			// Replace is posted with the same code, 50, as a change event.
			String[] componentList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
			ChangedComponents changedComponents = new ChangedComponents(appInfo, componentList);
			
			BackgroundHandler.newLooper().post(new WidgetUpdateTask(50, changedComponents));
		}
	}
	
	/**
	 * Overwritten by every broadcast this receiver gets.
	 */
	public static Intent lastIntent;
}
