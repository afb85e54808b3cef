/*
 * Holds the package names loaded from the ExcludeAppList.properties setting, in a lazily created
 * singleton whose constructor reads the file once. getPackages hands out copies and read reloads
 * the list. deleteSettingsFile removes the setting and drops the instance, so the next getInstance
 * builds and reads a new one.
 */
package com.bratavio.platform.scan.antivirus.settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONObject;
import org.json.me.JSONArray;

import java.util.ArrayList;
import java.util.Vector;

public class ExcludedAppList {

	private static ExcludedAppList instance = null;

	private String packageNameKey = "appPackageName";
	private String listKey = "applist";

	private Vector<String> packages = new Vector<String>();

	private ExcludedAppList() {
		read();
	}

	public static ExcludedAppList getInstance() {
		if (instance == null) {
			instance = new ExcludedAppList();
		}

		return instance;
	}

	public ArrayList<String> getPackages() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < packages.size(); ++i) {
			list.add(packages.get(i));
		}
		return list;
	}

	/**
	 * Returns false with the list untouched when no settings object exists. It also returns false
	 * after an exception, keeping the names added before it. A missing applist array yields an
	 * empty list and true. Duplicates keep their first position: entries a, b, a give [a, b].
	 */
	public boolean read() {
		LogHelper.log("SCANNER", 3, "ExcludedAppList: read()");
		boolean bStatus = false;
		try {

			JSONObject jsonObject = SettingsStore
					.readSettings("ExcludeAppList.properties");
			if (jsonObject == null) {
				LogHelper.log("SCANNER", 1,
						"ExcludedAppList: read() : jsonObject is null");
				return bStatus;
			}
			JSONArray array = jsonObject.optJSONArray(listKey);
			packages.clear();
			if (null != array) {
				int size = array.length();

				for (int i = 0; i < size; i++) {
					final JSONObject object = array.getJSONObject(i);
					String app = object.getString(packageNameKey);
					if (!packages.contains(app))
						packages.add(app);
				}
			}

			bStatus = true;
		} catch (Exception e) {
			LogHelper.logWithTrace("VP", 5,
					"ExcludedAppList:  read()", e, true);
		}
		return bStatus;
	}

	public void deleteSettingsFile() {
		LogHelper.log("SCANNER", 3, "ExcludedAppList: deleteSettingsFile()");

		SettingsStore
				.removeSetting("ExcludeAppList.properties");

		instance = null;
	}

}
