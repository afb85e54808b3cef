/*
 * Converts the trusted SIM list of a TrustedSimList to and from a JSON settings entry named by
 * TrustedSimList.trustedSimsListKey. Each SIM is an ATCommandInfo whose name is stored as
 * "simTitle" and whose value is stored as "IMSI", inside an array under "trustedSims". Loading
 * replaces the list's contents, and saving writes the whole array. Exceptions are logged with a
 * stack trace and are not rethrown.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONObject;
import org.json.me.JSONArray;

class TrustedSimsStore {

	final TrustedSimList settings;

	TrustedSimsStore(TrustedSimList trustedSimList) {
		settings = trustedSimList;
	}

	String trustedSimsKey = "trustedSims";
	String simTitleKey = "simTitle";
	String imsiKey = "IMSI";

	public boolean loadTrustedSims() {

		boolean bFlag = false;

		try {
			JSONObject root = SettingsStore.readSettings(
					TrustedSimList.trustedSimsListKey);

			// With no stored settings the method returns false and the current list is left
			// unchanged.
			if (root != null) {
				JSONArray simArray = root
						.optJSONArray(trustedSimsKey);
				// The list is cleared before parsing, so an entry lacking a key leaves a partial
				// list and returns false.
				settings.trustedSims.clear();
				// A missing array leaves the list empty but still counts as a successful load.
				if (simArray != null) {
					int size = simArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject simEntry = simArray
								.getJSONObject(i);
						ATCommandInfo ATCommandInfo = new ATCommandInfo();
						ATCommandInfo.setName(simEntry
								.getString(simTitleKey));
						ATCommandInfo.setValue(simEntry
								.getString(imsiKey));
						settings.trustedSims.addElement(ATCommandInfo);
					}
				}
				bFlag = true;
			}

		} catch (Exception e) {
			LogHelper.logWithTrace("TRUSTED_SIMS_LIST", 5, e.toString(), e,
					true);
		}
		return bFlag;
	}

	public void saveTrustedSims() {
		try {
			JSONObject propertyObjects = new JSONObject();
			JSONArray command = new JSONArray();
			int numOfTrustedSims = settings.trustedSims
					.size();
			for (int i = 0; i < numOfTrustedSims; i++) {
				JSONObject cmd = new JSONObject();
				ATCommandInfo ATCommandInfo = (ATCommandInfo) settings.trustedSims
						.elementAt(i);
				cmd.put(simTitleKey,
						ATCommandInfo.getName());
				cmd.put(imsiKey,
						ATCommandInfo.getValue());
				command.put(cmd);
			}
			propertyObjects.put(trustedSimsKey, command);
			try {
				// Only the write holds the list's lock; the array above is built without it.
				synchronized (settings) {
					SettingsStore.writeSettings(TrustedSimList.trustedSimsListKey,
							propertyObjects);
				}
			} catch (Exception e) {
				LogHelper.logWithTrace("TRUSTED_SIMS_LIST", 5, e.toString(), e,
						true);
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("TRUSTED_SIMS_LIST", 5, e.toString(), e,
					true);
		}
	}
}
