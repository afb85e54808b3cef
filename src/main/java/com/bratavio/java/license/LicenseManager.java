/*
 * Persists the fields of a shared LicenseStatus to and from a JSON settings record named
 * "LicenseManager.properties" through SettingsStore. load copies each stored value into the
 * status, allowing a few keys to be absent with defaults, and rebuilds the purchase list. save
 * builds a fresh JSON object from the same fields under matching keys and writes it while holding
 * the status object's monitor. Key names in load and save must stay in step, since a required key
 * written under one spelling and read under another makes load fail.
 */
package com.bratavio.java.license;

import com.bratavio.info.PurchaseInfo;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.util.ArrayList;

class LicenseManager {

	/**
	 * Supplied by the caller; load mutates it in place and save reads from it, so the manager
	 * keeps no copy of its own.
	 */
	final LicenseStatus status;

	/**
	 * Both load and save take the SIM number key from this field, so changing it between a save
	 * and a load makes the required getString miss and the load return false.
	 */
	String simNumberKey;

	LicenseManager(LicenseStatus status) {
		this.status = status;
		this.simNumberKey = "simNumber";
	}

	/**
	 * Returns false when no record exists or when any required key is missing or mistyped, since
	 * the get* calls throw and the outer catch handles it; fields assigned before the failure keep
	 * their new values, so the status can be left partly loaded.
	 */
	public boolean load() {
		final JSONObject settings;
		boolean retValue=true;
		try {
			settings = SettingsStore.readSettings("LicenseManager.properties");
			if (settings == null) 
				return false;

			status.simNumber =              settings.getString(simNumberKey);
			status.pirated =                settings.getBoolean("pirated");
			status.activatedOverride =      settings.getBoolean("activatedOverride");
			status.regInProgress =          settings.getInt("regInProg");
			status.regTime =                settings.getLong("regTime");

			status.activatedImeiNumber =    settings.getString("activatedImeiNumber");
			status.activatedSimNumber =     settings.getString("activatedSimNumber");
			status.activatedBtMacId =       settings.getString("activatedBtMacId");
			status.activatedWiFiMacId =     settings.getString("activatedWiFiMacId");
			status.activatedUserName =      settings.getString("activatedUserName");
			status.activatedMobileNumber =  settings.getString("activatedMobileNumber");
			status.activatedEmailAddress =  settings.getString("activatedEmailAddress");

			// buildType and piratedReason each have their own catch, so a record written without
			// them still loads, with buildType falling back to -1.
			try {
				status.buildType =
						settings.getInt("buildType");
			} catch (JSONException ex) {
				status.buildType = -1;
			}
			try {
				status.piratedReason =
						settings.getInt("piratedReason");
			} catch (JSONException ex) {
				// No stored reason: derive it from the pirated flag.
				status.piratedReason =
						status.pirated ? 1 : 0;
			}
			// The opt* reads supply a default instead of throwing on a missing key: a record with
			// no "licenseExpired" entry loads as false, and premiumRenew loads as 0.
			status.trialNotificationTimestamp =
					settings.optLong("trialNotificationTimestamp", 0L);

			// The SecurePrefs flag is the fallback when "agreementAccepted" is absent; it is
			// looked up on every load, because the default argument is evaluated before optBoolean
			// runs.
			status.agreementAccepted =
					settings.optBoolean("agreementAccepted", SecurePrefs.getBoolean(ApplicationManager.getAppContext(),"Mobsec","PREF_LICENSE_AGREED"));

			status.upgradePending =
					settings.optBoolean("upgradePending", false);
			status.licenseExpired =
					settings.optBoolean("licenseExpired", false);
			status.premiumPirated =
					settings.optBoolean("premiumPirated", false);

			status.premiumRenew =
					settings.optInt("premiumrenew", 0);

			// Unlike the neighbouring premium fields, these five string keys use getString, so a
			// record lacking any one of them makes load return false.
			status.premiumToken =
					settings.getString("premiumtoken");
			status.premiumOrderId =
					settings.getString("premiumorderid");
			status.premiumStartDate =
					settings.getString("premiumstartdate");
			status.premiumEndDate =
					settings.getString("premiumenddate");
			status.premiumOption =
					settings.getString("premiumoption");


			// A missing or empty "purchaseinfo" array leaves status.purchases untouched, so a list
			// held there before the load survives.
			final JSONArray purchases =
					settings.optJSONArray("purchaseinfo");
			if (purchases != null && purchases.length() > 0) {
				status.purchases = new ArrayList<PurchaseInfo>(purchases.length());
				for (int i = 0; i < purchases.length(); i++) {
					// The cast expects each element to be a JSON object; any other element throws
					// outside the inner catch and ends the whole load with false.
					final JSONObject purchase =
							(JSONObject) purchases.get(i);
					// A purchase lacking any of its four keys is logged and skipped: a stored
					// array of three where the second lacks "purchasedate" yields a list of two.
					try {
						final String orderId = purchase.getString(
								"purchaseorderid");
						final String token = purchase.getString(
								"purchasetoken");
						final String product = purchase.getString(
								"purchaseproduct");
						final long purchaseDate = purchase.getLong(
								"purchasedate");

						// Constructor order is token, product, orderId, date, which differs from
						// the order the keys are read above.
						final PurchaseInfo info = new PurchaseInfo(
								token, product, orderId, purchaseDate);

						status.purchases.add(info);
					} catch (JSONException ex) {
						LogHelper.logException("LICENSE_MANAGER", 1, "", ex);
					}
				}
			}

			return retValue;
		} catch(Exception ex) {
			LogHelper.logWithTrace("LICENSE_MANAGER", 5, ex.toString(), ex, true);
			return false;
		}
	}
	/**
	 * Writes every status field, so a saved record carries all keys load requires; errors while
	 * building or writing are logged and swallowed, giving the caller no signal.
	 */
	public void save() {
		try {
			// A new object is built each call, so only the keys listed below are handed to
			// writeSettings.
			final JSONObject settings = new JSONObject();

			settings.put(this.simNumberKey,                   status.simNumber);
			settings.put("pirated",                          status.pirated);
			settings.put("activatedOverride",                status.activatedOverride);
			settings.put("regInProg",                            status.regInProgress);
			settings.put("regTime",                             status.regTime);
			settings.put("activatedImeiNumber",               status.activatedImeiNumber);
			settings.put("activatedSimNumber",                status.activatedSimNumber);
			settings.put("activatedBtMacId",                  status.activatedBtMacId);
			settings.put("activatedWiFiMacId",                status.activatedWiFiMacId);
			settings.put("activatedUserName",                 status.activatedUserName);
			settings.put("activatedMobileNumber",             status.activatedMobileNumber);
			settings.put("activatedEmailAddress",             status.activatedEmailAddress);
			settings.put("buildType",                            status.buildType);
			settings.put("piratedReason",                        status.piratedReason);
			settings.put("trialNotificationTimestamp",          status.trialNotificationTimestamp);
			settings.put("agreementAccepted",                status.agreementAccepted);
			settings.put("upgradePending",                   status.upgradePending);
			settings.put("licenseExpired",                   status.licenseExpired);
			settings.put("premiumPirated",                   status.premiumPirated);
			settings.put("premiumtoken",                      status.premiumToken);
			settings.put("premiumorderid",                    status.premiumOrderId);
			settings.put("premiumoption",                     status.premiumOption);
			settings.put("premiumstartdate",                  status.premiumStartDate);
			settings.put("premiumenddate",                    status.premiumEndDate);
			settings.put("premiumrenew",                         status.premiumRenew);

			// An empty array is written when status.purchases is null, which load treats the same
			// as having no purchases.
			final JSONArray purchases = new JSONArray();
			if (status.purchases != null) {
				for (PurchaseInfo info : status.purchases) {
					final JSONObject purchase = new JSONObject();
					purchase.put("purchaseproduct",
							info.getProductId());
					purchase.put("purchasetoken",
							info.getToken());
					purchase.put("purchaseorderid",
							info.getOrderId());
					purchase.put("purchasedate",
							info.getPurchaseDate());

					purchases.put(purchase);
				}
			}
			settings.put("purchaseinfo", purchases);
			try {
				// Serializes the write against other code synchronizing on the same status object;
				// the field reads above happen before the lock and are not covered by it.
				synchronized (status) {
					SettingsStore.writeSettings("LicenseManager.properties", settings);
				}
			} catch (Exception ex) {
				LogHelper.logWithTrace("LICENSE_MANAGER", 5, ex.toString(), ex, true);
			}
		} catch (Exception ex) {
			LogHelper.logWithTrace("LICENSE_MANAGER", 5, ex.toString(), ex, true);
		}
	}
}
