package com.bratavio.platform.scan.report2;

import android.content.ContentValues;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;

public class ScanValues {

	// adds the app version and the virus database timestamp to the given values
	public static ContentValues addVersionFields(ContentValues values){
		values.put("version", AppUtils.getAppVersionName(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName()));
		values.put("virusDatabase", ScanUtil.getVirusDatabaseDate2());
		
		return values;
	}
	
	
}
