/*
 * Records per-app network traffic from Android TrafficStats counters in a SQLite table whose rows
 * carry package, uid, network type and a year/month/day/hour period, and answers usage queries
 * over those rows. An app's new bytes are its live uid counter minus the sum of its rows flagged
 * as latest. Device traffic left after all app uids is stored under a pseudo-package for the OS
 * framework. Rows dated 100/100/100/100 with type NETWORK_ALL serve as per-app baselines:
 * addBootDumpRecords and addNewApplication write them, and logDeletedRecordCounts removes them
 * along with rows that softDeleteOldRecords has flagged. Three static DataUsage figures, loaded
 * from and saved to NetworkUsageStore, let getTotalUsage keep counting after the boot-time
 * counters restart.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.support.v4.util.LongSparseArray;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.version.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Kept as a lazily created singleton. Instance methods read the initialized flag, while the static
 * counter readers and query builders share the static totals below.
 */
class NetworkUsageTracker {

	private static final String LOG_TAG = "NETWORK_MONITOR_SDK";
	private static final String TABLE_NETWORK_MONITOR = "NetworkMonitorDB";
	private static final String COL_APP_NAME = "appName";
	private static final String COL_PACKAGE_NAME = "packageName";
	private static final String COL_APP_UID = "uid";
	private static final String COL_YEAR = "year";
	private static final String COL_MONTH = "month";
	private static final String COL_DAY_OF_MONTH = "dayOfMonth";
	private static final String COL_HOUR_OF_DAY = "hourOfDay";
	private static final String COL_NETWORK_TYPE = "networkType";
	private static final String COL_DATA_USAGE_RX = "dataUsageRx";
	private static final String COL_DATA_USAGE_TX = "dataUsageTx";
	/**
	 * Only rows with this flag at 1 enter the stored sums that are subtracted from live counters.
	 * addBootDumpRecords clears it on a package's older rows, so its new baseline row starts a
	 * fresh sum.
	 */
	private static final String COL_LATEST_ENTRY = "isLatestEntry";
	/**
	 * Soft-delete flag set by softDeleteOldRecords. Readers filter on 0, and
	 * logDeletedRecordCounts physically deletes the rows at 1.
	 */
	private static final String COL_IS_DELETED_ENTRY = "isDeletedEntry";
	/**
	 * Every aggregate query uses these aliases, so cursor reads find the sums by column name.
	 */
	private static final String TOTAL_DATA_USAGE_RX_ALIAS = "dataUsageRxTotal";
	private static final String TOTAL_DATA_USAGE_TX_ALIAS = "dataUsageTxTotal";
	/**
	 * Pseudo-package and app name under which device traffic not attributed to any listed app uid
	 * is stored.
	 */
	private static final String ANDROID_OS_FRAMEWORK = "Android OS Framework";
	/**
	 * Negative uid for the framework rows, kept apart from real uids and from the -1, -2, ...
	 * numbers that getAppwiseDataUsage assigns to uninstalled apps.
	 */
	private static final long ANDROID_OS_FRAMEWORK_UID = -999999L;
	/**
	 * Network type of the baseline rows; per-period rows carry the caller's network type instead.
	 */
	private static final String NETWORK_ALL = "NETWORK_ALL";
	private static final String NETWORK_MOBILE = "NETWORK_MOBILE";
	private static final String NETWORK_WIFI = "NETWORK_WIFI";

	/**
	 * When true, period matching in the query builders includes the hour; when false it stops at
	 * the day.
	 */
	private boolean initialized = false;
	private static NetworkUsageTracker instance = null;
	/**
	 * Last device-wide TrafficStats reading seen by updateCumulativeUsage, used to detect a
	 * counter reset.
	 */
	private static DataUsage previousTotals = new DataUsage();
	/**
	 * Extra bytes loaded from NetworkUsageStore, and replaced by getDeviceDelta when the apps'
	 * counters sum to more than the device total. They are added into getTotalUsage.
	 */
	private static DataUsage bootTotals = new DataUsage();
	/**
	 * Bytes counted before earlier counter resets. They are loaded from NetworkUsageStore and
	 * grown by updateCumulativeUsage.
	 */
	private static DataUsage cumulativeTotals = new DataUsage();

	/**
	 * Replaces previousTotals and loads bootTotals and cumulativeTotals from NetworkUsageStore.
	 * Static methods such as getTotalUsage that run before the first getInstance use the
	 * field-initializer objects rather than the stored figures.
	 */
	private NetworkUsageTracker() {
		previousTotals = new DataUsage();

		NetworkUsageStore store = NetworkUsageStore.getInstance();
		bootTotals = store.getEarlierAppUsage();
		cumulativeTotals = store.getBytesBeforeReset();
	}

	/**
	 * The first call builds the tracker and, through the constructor, loads the persisted totals
	 * into the static fields.
	 */
	public static NetworkUsageTracker getInstance() {
		if (instance == null) {
			instance = new NetworkUsageTracker();
		}
		return instance;
	}

	/**
	 * 
	 * @return rxBytes + txBytes of device
	 */
	public static synchronized DataUsage getTotalUsage() {
		// Refreshes previousTotals first, folding a detected reset into cumulativeTotals, so the
		// sum below uses a current reading.
		updateCumulativeUsage();
		// Sum per direction of the live counter, stored extra app bytes and pre-reset bytes. For
		// example, live 1000, bootTotals 200 and cumulativeTotals 5000 give 6200.
		DataUsage dataUsage = new DataUsage(previousTotals.rxBytes
				+ bootTotals.rxBytes + cumulativeTotals.rxBytes,
				previousTotals.txBytes + bootTotals.txBytes
						+ cumulativeTotals.txBytes);
		return dataUsage;
	}

	/**
	 * 
	 * @return Mobile Data Usage including rxBytes and txBytes
	 */
	public static synchronized DataUsage getMobileUsage() {
		DataUsage dataUsage = new DataUsage();

		// TrafficStats returns UNSUPPORTED (-1) when a counter is unavailable; the clamps below
		// turn that into 0.
		long rxBytes = TrafficStats.getMobileRxBytes();
		long txBytes = TrafficStats.getMobileTxBytes();

		if (rxBytes < 0) {
			rxBytes = 0;
		}

		if (txBytes < 0) {
			txBytes = 0;
		}

		dataUsage.rxBytes = rxBytes;
		dataUsage.txBytes = txBytes;

		return dataUsage;
	}

	private synchronized static void updateCumulativeUsage() {
		DataUsage currentTotals = getTotalDeviceUsage();
		// TrafficStats totals restart from zero at boot, so a drop below the last reading marks a
		// reset. The last reading is added to cumulativeTotals and persisted. Example: last 1000
		// and now 200 adds 1000, so getTotalUsage reports 1200 plus bootTotals right after.
		if (currentTotals.getTotal() < previousTotals.getTotal()) {
			cumulativeTotals.rxBytes += previousTotals.rxBytes;
			cumulativeTotals.txBytes += previousTotals.txBytes;
			NetworkUsageStore.getInstance().setBytesBeforeReset(
					cumulativeTotals);
		}
		// Stored after the check, so the next call compares against this reading rather than an
		// older one.
		previousTotals = currentTotals;
	}

	/**
	 * Physically deletes two sets of rows and logs each count. The first set is every NETWORK_ALL
	 * baseline, matched case-insensitively. The second is every row flagged by
	 * softDeleteOldRecords. If this runs before addBootDumpRecords, that method finds no baselines
	 * and writes each uid's full counter.
	 */
	public synchronized void logDeletedRecordCounts() {
		long deletedCount = 0;
		deletedCount = NetworkMonitorDbHolder.getDatabase().delete(
				TABLE_NETWORK_MONITOR,
				COL_NETWORK_TYPE + " = 'NETWORK_ALL' COLLATE NOCASE ", null);
		LogHelper.log(LOG_TAG, 1,
				"On Boot Deleted Dump Records: " + deletedCount);

		deletedCount = NetworkMonitorDbHolder.getDatabase().delete(
				TABLE_NETWORK_MONITOR, COL_IS_DELETED_ENTRY + " = 1", null);
		LogHelper.log(LOG_TAG, 1,
				"On Boot Deleted Delayed CleanUp Records: " + deletedCount);
	}

	/**
	 * Adds a NETWORK_ALL dump record (year, month, day and hour set to 100)
	 * for every app and for the Android OS framework.
	 */
	public synchronized void addBootDumpRecords() {
		// Declared outside the try so the finally block can close the last cursor if an exception
		// interrupts the loop.
		Cursor data = null;
		// Maps each uid to the figures written for its first package; later packages sharing that
		// uid reuse them.
		LongSparseArray<DataUsage> entries = new LongSparseArray<DataUsage>();
		// Sum of the raw uid counters, one per distinct uid. getDeviceDelta later compares it with
		// the device total.
		DataUsage overallUsage = new DataUsage();
		DataUsage packageUsage = new DataUsage();

		try {
			// The inserts and updates commit together only if setTransactionSuccessful is reached.
			// Any exception rolls the whole pass back at endTransaction.
			NetworkMonitorDbHolder.getDatabase().beginTransaction();
			AppInfo[] appDataGroups = AppInfo.getAppInfos(
					NetworkMonitorController.getInstance().getContext(), true);

			for (AppInfo appData : appDataGroups) {
				ContentValues values = new ContentValues(6);

				values.put(COL_APP_NAME, appData.appName);
				values.put(COL_PACKAGE_NAME, appData.packageName);
				values.put(COL_APP_UID, appData.uid);
				// Year, month, day and hour of 100 mark the baseline row. The no-date filter in
				// buildDataUsageQuery drops these rows with != 100 terms.
				values.put(COL_YEAR, 100);
				values.put(COL_MONTH, 100);
				values.put(COL_DAY_OF_MONTH, 100);
				values.put(COL_HOUR_OF_DAY, 100);

				// Reads the package's current baseline (its latest NETWORK_ALL rows) before the
				// update below clears its latest flags. Swapping the two steps would make this sum
				// always 0.
				String query = buildNetworkTotalQuery(appData.packageName,
						NETWORK_ALL);
				data = NetworkMonitorDbHolder.getDatabase().rawQuery(query,
						new String[] {});

				DataUsage dumpUsage = new DataUsage();

				// SQLite's total() yields 0.0 rather than NULL when no rows match, so a package
				// without a baseline gets 0 here.
				if (data != null) {
					if (data.moveToFirst()) {
						dumpUsage.rxBytes = data.getLong(data
								.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
						dumpUsage.txBytes = data.getLong(data
								.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
					}
					data.close();
				}

				// Matches every latest row of the package, whatever its network type, so hourly
				// rows also drop out of later stored sums.
				String whereClause = buildLatestPackageWhere(appData.packageName);

				ContentValues latestValue = new ContentValues(2);
				latestValue.put(COL_PACKAGE_NAME, appData.packageName);
				latestValue.put(COL_LATEST_ENTRY, "0");
				NetworkMonitorDbHolder.getDatabase()
						.update(TABLE_NETWORK_MONITOR, latestValue,
								whereClause, null);

				DataUsage dataUsage = getUidUsage((int) appData.uid);

				values.put(COL_NETWORK_TYPE, NETWORK_ALL);

				// Only the usage not yet covered by the stored dump record
				packageUsage.rxBytes = dataUsage.rxBytes - dumpUsage.rxBytes;
				packageUsage.txBytes = dataUsage.txBytes - dumpUsage.txBytes;
				// Clamped at zero per direction. A counter of 5000 against a baseline of 3000
				// stores 2000; a counter of 800 against 3000 stores 0.
				packageUsage.rxBytes = packageUsage.rxBytes > 0 ? packageUsage.rxBytes
						: 0;
				packageUsage.txBytes = packageUsage.txBytes > 0 ? packageUsage.txBytes
						: 0;

				values.put(COL_DATA_USAGE_RX, packageUsage.rxBytes);
				values.put(COL_DATA_USAGE_TX, packageUsage.txBytes);

				// For the first package of this uid, its figures are recorded, and the raw counter
				// (not the difference) joins overallUsage once per uid.
				if (entries.get(appData.uid) == null) {
					entries.put(appData.uid, new DataUsage(packageUsage.rxBytes,
							packageUsage.txBytes));

					overallUsage.rxBytes += dataUsage.rxBytes;
					overallUsage.txBytes += dataUsage.txBytes;
				} else {

					// A later package with the same uid gets the first package's figures, since
					// TrafficStats counts per uid.
					values.put(
							COL_DATA_USAGE_RX,
							entries.get(appData.uid).rxBytes);
					values.put(
							COL_DATA_USAGE_TX,
							entries.get(appData.uid).txBytes);
				}

				// The new row becomes the package's only latest row, so subsequent stored sums
				// start from it.
				values.put(COL_LATEST_ENTRY, "1");

				NetworkMonitorDbHolder.getDatabase().insert(
						TABLE_NETWORK_MONITOR, values);
			}

			// Same steps for the framework pseudo-package, whose live figure is the device total
			// left after the app uids.
			ContentValues values = new ContentValues(6);

			values.put(COL_APP_NAME, ANDROID_OS_FRAMEWORK);
			values.put(COL_PACKAGE_NAME, ANDROID_OS_FRAMEWORK);
			values.put(COL_APP_UID, ANDROID_OS_FRAMEWORK_UID);
			values.put(COL_YEAR, 100);
			values.put(COL_MONTH, 100);
			values.put(COL_DAY_OF_MONTH, 100);
			values.put(COL_HOUR_OF_DAY, 100);

			String query = buildNetworkTotalQuery(ANDROID_OS_FRAMEWORK,
					NETWORK_ALL);

			data = NetworkMonitorDbHolder.getDatabase().rawQuery(query,
					new String[] {});

			DataUsage dumpUsage = new DataUsage();

			if (data != null) {
				if (data.moveToFirst()) {
					dumpUsage.rxBytes = data.getLong(data
							.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
					dumpUsage.txBytes = data.getLong(data
							.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
				}
				data.close();
			}

			String fixedWhereClause = buildLatestPackageWhere(ANDROID_OS_FRAMEWORK);

			ContentValues latestValue = new ContentValues(2);
			latestValue.put(COL_PACKAGE_NAME, ANDROID_OS_FRAMEWORK);
			latestValue.put(COL_LATEST_ENTRY, "0");

			NetworkMonitorDbHolder.getDatabase().update(
					TABLE_NETWORK_MONITOR, latestValue, fixedWhereClause, null);

			// Device total minus the apps' raw counters, clamped at zero. This call may also
			// replace bootTotals; see getDeviceDelta.
			DataUsage dataUsage = getDeviceDelta(overallUsage);
			LogHelper.log(LOG_TAG,
					1,
					"NMADDRECORDAFTERBOOT" + ANDROID_OS_FRAMEWORK
							+ " RESULT : " + "dumpUsage = "
							+ SizeFormatter.formatDouble(dumpUsage.getTotal())
							+ " ||actualUsage = dataUsage - dumpusage ="
							+ SizeFormatter.formatDouble(dataUsage.getTotal()
									- dumpUsage.getTotal()));

			values.put(COL_NETWORK_TYPE, NETWORK_ALL);

			// A leftover of 10000 against a framework baseline of 7000 stores 3000; a leftover
			// below the baseline stores 0.
			packageUsage.rxBytes = dataUsage.rxBytes - dumpUsage.rxBytes;
			packageUsage.txBytes = dataUsage.txBytes - dumpUsage.txBytes;
			packageUsage.rxBytes = packageUsage.rxBytes > 0 ? packageUsage.rxBytes
					: 0;
			packageUsage.txBytes = packageUsage.txBytes > 0 ? packageUsage.txBytes
					: 0;

			values.put(COL_DATA_USAGE_RX, packageUsage.rxBytes);
			values.put(COL_DATA_USAGE_TX, packageUsage.txBytes);
			values.put(COL_LATEST_ENTRY, "1");

			long id = NetworkMonitorDbHolder.getDatabase().insert(
					TABLE_NETWORK_MONITOR, values);
			LogHelper.log(LOG_TAG, android.util.Log.DEBUG,
					"NMADDRECORDAFTERBOOT" + ANDROID_OS_FRAMEWORK + " " + id
							+ " | " + ANDROID_OS_FRAMEWORK + " | "
							+ NETWORK_ALL + " | "
							+ SizeFormatter.formatDouble(packageUsage.getTotal())
							+ " | 1");
			// Reached only when every step above succeeded. Otherwise endTransaction in the
			// finally block discards every row written in this pass.
			NetworkMonitorDbHolder.getDatabase().setTransactionSuccessful();
		} catch (Exception exception) {
			LogHelper.logWithTrace(
					LOG_TAG,
					android.util.Log.WARN,
					"Exception occurred while adding dump records in db."
							+ exception.getMessage(), exception, true);
		} finally {
			try {
				if (data != null) {
					data.close();
				}
				// endTransaction runs even after a failure so the transaction is closed; a failure
				// here is only logged.
				NetworkMonitorDbHolder.getDatabase().endTransaction();
			} catch (Exception exception) {
				LogHelper.logWithTrace(
						LOG_TAG,
						android.util.Log.WARN,
						"Exception occurred while ending add dump records in db transaction."

						+ exception.getMessage(), exception, true);
			}
		}
	}

	/**
	 * Inserts records for the current day and hour for every app and for the
	 * Android OS framework.
	 * 
	 * @param networkType
	 *            network type the records are saved for
	 */
	private void addDayHourRecords(String networkType) {
		// Same uid bookkeeping as addBootDumpRecords: the first package per uid sets the figures,
		// and overallUsage receives each uid's raw counter once.
		LongSparseArray<DataUsage> entries = new LongSparseArray<DataUsage>();
		DataUsage overallUsage = new DataUsage();

		try {
			// All inserts of this pass are committed together or not at all.
			NetworkMonitorDbHolder.getDatabase().beginTransaction();
			Calendar currentDate = Calendar.getInstance();
			int currYear = currentDate.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, and rows store it that way; every query builder
			// compares against the same zero-based value.
			int currMonth = currentDate.get(Calendar.MONTH);
			int currDayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);
			int currHourOfDay = currentDate.get(Calendar.HOUR_OF_DAY);
			AppInfo[] appDataGroups = AppInfo.getAppInfos(
					NetworkMonitorController.getInstance().getContext(), true);
			DataUsage packageUsage;

			for (AppInfo appData : appDataGroups) {
				ContentValues values = new ContentValues(6);

				values.put(COL_APP_NAME, appData.appName);
				values.put(COL_PACKAGE_NAME, appData.packageName);
				values.put(COL_APP_UID, appData.uid);
				values.put(COL_YEAR, currYear);
				values.put(COL_MONTH, currMonth);
				values.put(COL_DAY_OF_MONTH, currDayOfMonth);
				values.put(COL_HOUR_OF_DAY, currHourOfDay);
				values.put(COL_NETWORK_TYPE, networkType);

				// Live uid counter minus the package's latest stored rows across all network
				// types, clamped at zero.
				packageUsage = getStoredAppUsage(appData);

				// A package with nothing new gets no row. Its uid still enters entries and
				// overallUsage, so getOverallDelta still subtracts its counter from the framework
				// share.
				if (packageUsage.getTotal() <= 0) {
					if (entries.get(appData.uid) == null) {
						entries.put(appData.uid, packageUsage);

						DataUsage uidDataUsage = getUidUsage((int) appData.uid);

						overallUsage.rxBytes += uidDataUsage.rxBytes;
						overallUsage.txBytes += uidDataUsage.txBytes;
					}
				} else {
					values.put(COL_DATA_USAGE_RX, packageUsage.rxBytes);
					values.put(COL_DATA_USAGE_TX, packageUsage.txBytes);
					values.put(COL_LATEST_ENTRY, "1");

					if (entries.get(appData.uid) == null) {
						entries.put(appData.uid, packageUsage);

						DataUsage uidDataUsage = getUidUsage((int) appData.uid);

						overallUsage.rxBytes += uidDataUsage.rxBytes;
						overallUsage.txBytes += uidDataUsage.txBytes;
					} else {

						values.put(
								COL_DATA_USAGE_RX,
								entries.get(appData.uid).rxBytes);
						values.put(
								COL_DATA_USAGE_TX,
								entries.get(appData.uid).txBytes);
					}

					NetworkMonitorDbHolder.getDatabase().insert(
							TABLE_NETWORK_MONITOR, values);
				}
			}

			// A positive remainder becomes the framework row for this period; see getOverallDelta
			// for how it is derived.
			DataUsage dataUsage = getOverallDelta(overallUsage);

			if (dataUsage.getTotal() > 0) {

				ContentValues values = new ContentValues(6);

				values.put(COL_APP_NAME, ANDROID_OS_FRAMEWORK);
				values.put(COL_PACKAGE_NAME, ANDROID_OS_FRAMEWORK);
				values.put(COL_APP_UID, ANDROID_OS_FRAMEWORK_UID);
				values.put(COL_YEAR, currYear);
				values.put(COL_MONTH, currMonth);
				values.put(COL_DAY_OF_MONTH, currDayOfMonth);
				values.put(COL_HOUR_OF_DAY, currHourOfDay);
				values.put(COL_NETWORK_TYPE, networkType);

				values.put(COL_DATA_USAGE_RX, dataUsage.rxBytes);
				values.put(COL_DATA_USAGE_TX, dataUsage.txBytes);

				values.put(COL_LATEST_ENTRY, "1");

				NetworkMonitorDbHolder.getDatabase().insert(
						TABLE_NETWORK_MONITOR, values);
			}

			NetworkMonitorDbHolder.getDatabase().setTransactionSuccessful();
		} catch (Exception exception) {
			LogHelper.logWithTrace(
					LOG_TAG,
					android.util.Log.WARN,
					"Exception occurred while adding new day/hour records in db."
							+ exception.getMessage(), exception, true);
		} finally {
			try {
				NetworkMonitorDbHolder.getDatabase().endTransaction();
			} catch (Exception exception) {
				LogHelper.logWithTrace(
						LOG_TAG,
						android.util.Log.WARN,
						"Exception occurred while ending add new day/hour records in db transaction."
						+ exception.getMessage(), exception, true);
			}
		}
	}

	/*
	 * Adds the non-mobile usage since the last check to the Android OS
	 * framework NETWORK_ALL record.
	 */
	private void updateOverallUsage() {
		DataUsage overallUsage = new DataUsage();
		DataUsage totalUsage = getTotalUsage();

		DataUsage mobileUsage = getMobileUsage();
		DataUsage helperCum = new DataUsage();

		// Non-mobile device traffic is the total minus the mobile counters, for example 10000 -
		// 4000 = 6000.
		helperCum.rxBytes = totalUsage.rxBytes - mobileUsage.rxBytes;
		helperCum.txBytes = totalUsage.txBytes - mobileUsage.txBytes;

		NetworkUsageStore store = NetworkUsageStore.getInstance();

		// Subtracting the stored start offset, say 1000, leaves 5000 non-mobile bytes since that
		// offset.
		DataUsage wifiOffset = store.getWifiStartOffset();
		overallUsage.rxBytes = helperCum.rxBytes - wifiOffset.rxBytes;
		overallUsage.txBytes = helperCum.txBytes - wifiOffset.txBytes;

		DataUsage wifiUsage = new DataUsage();
		wifiUsage.rxBytes = overallUsage.rxBytes;
		wifiUsage.txBytes = overallUsage.txBytes;

		// Subtracting the figure saved by the previous call, say 4500, leaves 500 new bytes.
		// Saving 5000 below makes the next call start from there.
		DataUsage wifiLatest = store.getWifiLatestOffset();
		overallUsage.rxBytes = overallUsage.rxBytes - wifiLatest.rxBytes;
		overallUsage.txBytes = overallUsage.txBytes - wifiLatest.txBytes;

		// This save must come after the subtraction above, which still needs the previous value.
		store.setWifiLatestOffset(wifiUsage);

		// The framework's current NETWORK_ALL latest sum, say 2000, is added to the new bytes,
		// giving 2500.
		String latestQuery = buildNetworkTotalQuery(ANDROID_OS_FRAMEWORK,
				NETWORK_ALL);

		Cursor data = NetworkMonitorDbHolder.getDatabase().rawQuery(latestQuery,
				new String[] {});

		DataUsage storedDataUsage = new DataUsage();

		if (data != null) {
			if (data.moveToFirst()) {
				storedDataUsage.rxBytes = data.getLong(data
						.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
				storedDataUsage.txBytes = data.getLong(data
						.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
			}
			data.close();
		}

		overallUsage.rxBytes = storedDataUsage.rxBytes + overallUsage.rxBytes;

		overallUsage.txBytes = storedDataUsage.txBytes + overallUsage.txBytes;

		ContentValues values = new ContentValues(2);
		values.put(COL_DATA_USAGE_RX, overallUsage.rxBytes);
		values.put(COL_DATA_USAGE_TX, overallUsage.txBytes);
		values.put(COL_NETWORK_TYPE, NETWORK_ALL);

		String whereClause = buildPackageNetworkWhere(ANDROID_OS_FRAMEWORK,
				NETWORK_ALL);

		// Every framework NETWORK_ALL latest row that matches is set to the combined figure; if
		// none matches, nothing is written.
		NetworkMonitorDbHolder.getDatabase().update(
				TABLE_NETWORK_MONITOR, values, whereClause, null);
	}

	/**
	 * 
	 * @param networkType
	 *            for a network type entries are made in the database. E.g. WiFi
	 *            N/W, Mobile N/W
	 */
	public synchronized void updateDataUsage(String networkType) {
		// When NetworkUsageStore.isWifiApEnabled returns true, updateOverallUsage first adds
		// non-mobile traffic to the framework baseline.
		if (NetworkUsageStore.getInstance().isWifiApEnabled()){
			updateOverallUsage();
		}

		boolean latestRecordExists = false;
		Calendar currentDate = Calendar.getInstance();
		int currYear = currentDate.get(Calendar.YEAR);
		int currMonth = currentDate.get(Calendar.MONTH);
		int currDayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);
		int currHourOfDay = currentDate.get(Calendar.HOUR_OF_DAY);

		// hasHourlyRecord returns false when latest rows already exist for this period and network
		// type, and true when none do. So the branch below updates existing rows, and the else
		// branch inserts fresh ones through addDayHourRecords.
		latestRecordExists = hasHourlyRecord(currYear, currMonth,
				currDayOfMonth, currHourOfDay, networkType);

		if (!latestRecordExists) {
			LongSparseArray<DataUsage> entries = new LongSparseArray<DataUsage>();
			DataUsage overallUsage = new DataUsage();
			DataUsage stored;
			long uid;
			DataUsage packageOverallUsage;
			try {
				NetworkMonitorDbHolder.getDatabase().beginTransaction();

				// Read again from the same Calendar, so these equal the values above. They fix the
				// period that every row in this pass is written under.
				int currYearLocal = currentDate.get(Calendar.YEAR);
				int currMonthLocal = currentDate.get(Calendar.MONTH);
				int currDayOfMonthLocal = currentDate
						.get(Calendar.DAY_OF_MONTH);
				int currHourOfDayLocal = currentDate.get(Calendar.HOUR_OF_DAY);

				Cursor data;
				String packageName;
				AppInfo[] appDataGroups = AppInfo.getAppInfos(
						NetworkMonitorController.getInstance().getContext(),
						true);
				int appDataGroupsSize = appDataGroups.length;
				for (int arrIndex = 0; arrIndex < appDataGroupsSize; arrIndex++) {
					AppInfo appData = appDataGroups[arrIndex];
					packageName = appData.packageName;

					// Stored sum over the package's latest rows of all network types, baseline
					// included.
					String latestUsageQuery = buildLatestTotalQuery(packageName);
					data = NetworkMonitorDbHolder.getDatabase().rawQuery(
							latestUsageQuery, new String[] {});

					stored = new DataUsage();
					if (data != null) {
						if (data.moveToFirst()) {
							long rxBytes = data.getLong(data
									.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
							long txBytes = data.getLong(data
									.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));

							stored.rxBytes = rxBytes;
							stored.txBytes = txBytes;
						}
						data.close();
					}
					uid = appData.uid;

					// Unclamped delta: for example, counter 3800 minus stored 3000 gives 800 new
					// bytes. Zero or less means nothing new.
					packageOverallUsage = getUidUsage((int) uid);
					packageOverallUsage.rxBytes -= stored.rxBytes;
					packageOverallUsage.txBytes -= stored.txBytes;

					// With no new bytes, only the first package of the uid is recorded, and it
					// adds its stored sum, not its counter, to overallUsage.
					if (packageOverallUsage.getTotal() <= 0) {
						if (entries.get(uid) == null) {
							entries.put(uid, packageOverallUsage);

							overallUsage.rxBytes += stored.rxBytes;
							overallUsage.txBytes += stored.txBytes;
						}
					} else {

						// What this package already has for the current period and network type;
						// with initialized false, the period is the whole day.
						DataUsage dataUsage = getAppUsageForHour(networkType,
								appData, currYearLocal, currMonthLocal,
								currDayOfMonthLocal, currHourOfDayLocal);

						// The period row grows by the new bytes: with 500 already stored for the
						// period and 800 new, it becomes 1300.
						DataUsage dataUsageFinal = new DataUsage();

						dataUsageFinal.rxBytes = packageOverallUsage.rxBytes
								+ dataUsage.rxBytes;
						dataUsageFinal.txBytes = packageOverallUsage.txBytes
								+ dataUsage.txBytes;

						if (dataUsageFinal.getTotal() > 0) {

							ContentValues values = new ContentValues(6);

							values.put(COL_DATA_USAGE_RX,
									dataUsageFinal.rxBytes);
							values.put(COL_DATA_USAGE_TX,
									dataUsageFinal.txBytes);

							values.put(COL_NETWORK_TYPE, networkType);

							if (entries.get(uid) == null) {
								entries.put(uid, dataUsageFinal);
								overallUsage.rxBytes += dataUsageFinal.rxBytes;
								overallUsage.txBytes += dataUsageFinal.txBytes;

								// Stored minus the period value, for example 3000 - 500 = 2500.
								// With the 1300 above, overallUsage gains 3800, which equals the
								// uid counter.
								DataUsage missedUsage = new DataUsage();
								missedUsage.rxBytes = stored.rxBytes
										- dataUsage.rxBytes;
								missedUsage.txBytes = stored.txBytes
										- dataUsage.txBytes;

								overallUsage.rxBytes += missedUsage.rxBytes;
								overallUsage.txBytes += missedUsage.txBytes;
							} else {
								// A later package with the same uid writes the first package's
								// figures and adds nothing to overallUsage.
								values.put(
										COL_DATA_USAGE_RX,
										entries.get(uid).rxBytes);
								values.put(
										COL_DATA_USAGE_TX,
										entries.get(uid).txBytes);
							}

							// Updates the package's latest row for this period and network type in
							// place. Period matching is by hour or by day, depending on
							// initialized.
							String packageDateWhereClause = buildPackageDateWhere(
									packageName, currYearLocal, currMonthLocal,
									currDayOfMonthLocal, currHourOfDayLocal,
									networkType, initialized);

							long updateCount = NetworkMonitorDbHolder
									.getDatabase().update(TABLE_NETWORK_MONITOR,
											values, packageDateWhereClause,
											null);

							// No row was updated, so a full row is inserted with identity, period,
							// not-deleted and latest flags.
							if (updateCount < 1) {
								values.put(COL_APP_NAME, appData.appName);
								values.put(COL_PACKAGE_NAME,
										appData.packageName);
								values.put(COL_APP_UID, uid);

								values.put(COL_YEAR, currYearLocal);
								values.put(COL_MONTH, currMonthLocal);
								values.put(COL_DAY_OF_MONTH,
										currDayOfMonthLocal);
								values.put(COL_HOUR_OF_DAY, currHourOfDayLocal);
								values.put(COL_IS_DELETED_ENTRY, "0");
								values.put(COL_LATEST_ENTRY, "1");
								NetworkMonitorDbHolder.getDatabase().insert(
										TABLE_NETWORK_MONITOR, values);
							}

						}
					}
				}

				// Copy of the apps' total, passed to getFrameworkUsageForHour as the part of the
				// device total already attributed to apps.
				DataUsage packageFinalUsage = new DataUsage();

				packageFinalUsage.rxBytes = overallUsage.rxBytes;

				packageFinalUsage.txBytes = overallUsage.txBytes;

				DataUsage dataUsage = getFrameworkUsageForHour(networkType,
						currYearLocal, currMonthLocal, currDayOfMonthLocal,
						currHourOfDayLocal, packageFinalUsage);

				ContentValues values2 = new ContentValues(6);

				// The framework row is written only when its figure is positive, using the same
				// update-then-insert steps as the apps.
				if (dataUsage.getTotal() > 0) {
					values2.put(COL_DATA_USAGE_RX, dataUsage.rxBytes);
					values2.put(COL_DATA_USAGE_TX, dataUsage.txBytes);
					values2.put(COL_NETWORK_TYPE, networkType);

					String whereClause = buildPackageDateWhere(
							ANDROID_OS_FRAMEWORK, currYearLocal, currMonthLocal,
							currDayOfMonthLocal, currHourOfDayLocal,
							networkType, initialized);

					long updateCount = NetworkMonitorDbHolder.getDatabase()
							.update(TABLE_NETWORK_MONITOR, values2, whereClause,
									null);

					if (updateCount < 1) {
						values2.put(COL_APP_NAME, ANDROID_OS_FRAMEWORK);
						values2.put(COL_PACKAGE_NAME, ANDROID_OS_FRAMEWORK);
						values2.put(COL_APP_UID, ANDROID_OS_FRAMEWORK_UID);

						values2.put(COL_YEAR, currYearLocal);
						values2.put(COL_MONTH, currMonthLocal);
						values2.put(COL_DAY_OF_MONTH, currDayOfMonthLocal);
						values2.put(COL_HOUR_OF_DAY, currHourOfDayLocal);
						values2.put(COL_IS_DELETED_ENTRY, "0");
						values2.put(COL_LATEST_ENTRY, "1");

						NetworkMonitorDbHolder.getDatabase().insert(
								TABLE_NETWORK_MONITOR, values2);
					}
				}
				NetworkMonitorDbHolder.getDatabase().setTransactionSuccessful();

			} catch (Exception exception) {
				LogHelper.logWithTrace(
						LOG_TAG,
						android.util.Log.WARN,
						"Exception occurred while updating data usage in db."
								+ exception.getMessage(), exception, true);
			} finally {
				try {
					NetworkMonitorDbHolder.getDatabase().endTransaction();
				} catch (Exception exception2) {
					LogHelper.logWithTrace(
							LOG_TAG,
							android.util.Log.WARN,
							"Exception occurred while ending update data usage in db transaction."
									+ exception2.getMessage(), exception2, true);
				}
			}
		} else {
			// No latest row exists yet for this period and network type, so new rows are inserted
			// instead.
			addDayHourRecords(networkType);
		}

	}

	/**
	 * Returns the package's bytes not yet stored: live uid counter minus its latest rows across
	 * all network types, each direction clamped at zero. For example, counter 5000 with 4200
	 * stored gives 800; with 6000 stored it gives 0.
	 */
	private DataUsage getStoredAppUsage(AppInfo appData) {
		String amDataQuery = buildLatestTotalQuery(appData.packageName);

		Cursor amData = NetworkMonitorDbHolder.getDatabase().rawQuery(
				amDataQuery, new String[] {});

		DataUsage storedDataUsage = new DataUsage();

		if (amData != null) {
			if (amData.moveToFirst()) {
				storedDataUsage.rxBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
				storedDataUsage.txBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
			}
			amData.close();
		}

		DataUsage packageUsage = getUidUsage((int) appData.uid);

		packageUsage.rxBytes -= storedDataUsage.rxBytes;
		packageUsage.txBytes -= storedDataUsage.txBytes;

		packageUsage.rxBytes = packageUsage.rxBytes > 0 ? packageUsage.rxBytes
				: 0;
		packageUsage.txBytes = packageUsage.txBytes > 0 ? packageUsage.txBytes
				: 0;
		return packageUsage;
	}

	/**
	 * Framework share not yet stored: device total minus the apps' figure passed in, minus the
	 * framework's latest rows, each direction clamped at zero. For example, total 20000, apps
	 * 15000 and stored 4000 give 1000.
	 */
	private DataUsage getOverallDelta(DataUsage dataUsage) {
		DataUsage totalUsage = getTotalUsage();

		String frameworkDataQuery = buildLatestTotalQuery(ANDROID_OS_FRAMEWORK);
		Cursor amData = NetworkMonitorDbHolder.getDatabase().rawQuery(
				frameworkDataQuery, new String[] {});
		DataUsage storedDataUsage = new DataUsage();

		if (amData != null) {
			if (amData.moveToFirst()) {
				storedDataUsage.rxBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
				storedDataUsage.txBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
			}

			amData.close();
		}

		DataUsage actualUsage = new DataUsage();
		actualUsage.rxBytes = totalUsage.rxBytes - dataUsage.rxBytes
				- storedDataUsage.rxBytes;
		actualUsage.txBytes = totalUsage.txBytes - dataUsage.txBytes
				- storedDataUsage.txBytes;

		actualUsage.rxBytes = actualUsage.rxBytes > 0 ? actualUsage.rxBytes : 0;
		actualUsage.txBytes = actualUsage.txBytes > 0 ? actualUsage.txBytes : 0;

		return actualUsage;
	}

	/**
	 * Sums the package's latest rows for the network type and the current hour, or the whole day
	 * when initialized is false. total() makes this 0 when no row matches.
	 */
	private DataUsage getAppUsageForHour(String networkType, AppInfo appData,
			int currYearLocal, int currMonthLocal, int currDayOfMonthLocal,
			int currHourOfDayLocal) {
		String amDataQuery2 = buildPackageUsageQuery(networkType,
				appData.packageName, currYearLocal, currMonthLocal,
				currDayOfMonthLocal, currHourOfDayLocal, initialized);
		Cursor amData = NetworkMonitorDbHolder.getDatabase().rawQuery(
				amDataQuery2, new String[] {});

		DataUsage dataUsage = new DataUsage();
		if (amData != null) {
			if (amData.moveToFirst()) {
				dataUsage.rxBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
				dataUsage.txBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
			}
			amData.close();
		}
		return dataUsage;
	}

	/**
	 * Device total minus the apps' figure (missedUsage) minus the framework's latest stored sum
	 * gives the unassigned bytes. These are added to what the framework already holds for this
	 * period.
	 */
	private DataUsage getFrameworkUsageForHour(String networkType,
			int currYearLocal, int currMonthLocal, int currDayOfMonthLocal,
			int currHourOfDayLocal, DataUsage missedUsage) {
		String frameworkDataQuery = buildLatestTotalQuery(ANDROID_OS_FRAMEWORK);

		Cursor amData = NetworkMonitorDbHolder.getDatabase().rawQuery(
				frameworkDataQuery, new String[] {});
		DataUsage packageUsage = new DataUsage();
		if (amData != null) {
			if (amData.moveToFirst()) {
				packageUsage.rxBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
				packageUsage.txBytes = amData.getLong(amData
						.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
			}
			amData.close();
		}

		DataUsage dataUsage = getTotalUsage();

		DataUsage heirarchyUsage = new DataUsage();
		heirarchyUsage.rxBytes = dataUsage.rxBytes
				- missedUsage.rxBytes
				- packageUsage.rxBytes;
		heirarchyUsage.txBytes = dataUsage.txBytes
				- missedUsage.txBytes
				- packageUsage.txBytes;

		// The check is on the combined total, so one direction can be negative while the total is
		// positive. A negative total yields zero, and the caller writes nothing.
		if (heirarchyUsage.getTotal() < 0) {
			dataUsage = new DataUsage();
			dataUsage.rxBytes = 0;
			dataUsage.txBytes = 0;
		} else {
			amData = NetworkMonitorDbHolder.getDatabase().rawQuery(
					buildPackageUsageQuery(networkType, ANDROID_OS_FRAMEWORK,
							currYearLocal, currMonthLocal, currDayOfMonthLocal,
							currHourOfDayLocal, initialized), new String[] {});
			DataUsage storedFrameworkUsage = new DataUsage();
			if (amData != null) {
				if (amData.moveToFirst()) {
					storedFrameworkUsage.rxBytes = amData.getLong(amData
							.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
					storedFrameworkUsage.txBytes = amData.getLong(amData
							.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
				}
				amData.close();
			}

			dataUsage = new DataUsage();
			// For example, total 25000, apps 18000 and framework stored 5000 leave 2000; with 300
			// already in the period row, the result is 2300.
			dataUsage.rxBytes = storedFrameworkUsage.rxBytes
					+ heirarchyUsage.rxBytes;
			dataUsage.txBytes = storedFrameworkUsage.txBytes
					+ heirarchyUsage.txBytes;
		}

		return dataUsage;
	}

	/**
	 * The two variants differ only in the hour term; with initialized false, the sum covers every
	 * latest row of the day.
	 */
	private static String buildPackageUsageQuery(String networkType,
			String packageName, int currYearLocal, int currMonthLocal,
			int currDayOfMonthLocal, int currHourOfDayLocal, boolean initialized) {

		if (initialized) {
			return "select total("
					+ COL_DATA_USAGE_RX
					+ ") as "
					+ TOTAL_DATA_USAGE_RX_ALIAS
					+ ", total("
					+ COL_DATA_USAGE_TX
					+ ") as "
					+ TOTAL_DATA_USAGE_TX_ALIAS
					+ " from "
					+ TABLE_NETWORK_MONITOR
					+ " where "
					+ COL_PACKAGE_NAME + " = '"
					+ packageName + "'"
					+ " and " + COL_NETWORK_TYPE + " = '" + networkType
					+ "' COLLATE NOCASE " + " and " + COL_LATEST_ENTRY
					+ " = 1 and " + COL_YEAR + " = " + currYearLocal + " and "
					+ COL_MONTH + " = " + currMonthLocal + " and "
					+ COL_DAY_OF_MONTH + " = " + currDayOfMonthLocal + " and "
					+ COL_HOUR_OF_DAY + " = " + currHourOfDayLocal;
		} else {
			return "select total("
					+ COL_DATA_USAGE_RX
					+ ") as "
					+ TOTAL_DATA_USAGE_RX_ALIAS
					+ ", total("
					+ COL_DATA_USAGE_TX
					+ ") as "
					+ TOTAL_DATA_USAGE_TX_ALIAS
					+ " from "
					+ TABLE_NETWORK_MONITOR
					+ " where "
					+ COL_PACKAGE_NAME + " = '"
					+ packageName
					+ "'"
					+ " and " + COL_NETWORK_TYPE + " = '" + networkType
					+ "' COLLATE NOCASE " + " and " + COL_LATEST_ENTRY
					+ " = 1 and " + COL_YEAR + " = " + currYearLocal + " and "
					+ COL_MONTH + " = " + currMonthLocal + " and "
					+ COL_DAY_OF_MONTH + " = " + currDayOfMonthLocal;
		}
	}

	/**
	 * Adds rows for a package only when it has no latest row in the current hour (or day), under
	 * any network type. One zero row is inserted per entry of NetworkUtils.NETWORK_TYPES, then a
	 * NETWORK_ALL baseline holding the uid's current counters.
	 */
	public void addNewApplication(AppInfo appData2) {
		Calendar currentDate = Calendar.getInstance();

		int currDayOfMonthLocal = currentDate.get(Calendar.DAY_OF_MONTH);
		int currMonthLocal = currentDate.get(Calendar.MONTH);
		int currYearLocal = currentDate.get(Calendar.YEAR);
		int currHourOfDayLocal = currentDate.get(Calendar.HOUR_OF_DAY);

		if (!hasPackageRecord(appData2.packageName, currYearLocal,
				currMonthLocal, currDayOfMonthLocal, currHourOfDayLocal)) {
			ContentValues values = new ContentValues(6);
			values.put(COL_APP_NAME, appData2.appName);
			values.put(COL_PACKAGE_NAME, appData2.packageName);
			values.put(COL_APP_UID, appData2.uid);
			values.put(COL_YEAR, currYearLocal);
			values.put(COL_MONTH, currMonthLocal);
			values.put(COL_DAY_OF_MONTH, currDayOfMonthLocal);
			values.put(COL_HOUR_OF_DAY, currHourOfDayLocal);
			values.put(COL_DATA_USAGE_RX, 0);
			values.put(COL_DATA_USAGE_TX, 0);
			values.put(COL_LATEST_ENTRY, "1");

			// The same ContentValues is reused; only the network type changes between inserts.
			for (String networkType : NetworkUtils.NETWORK_TYPES) {
				values.put(COL_NETWORK_TYPE, networkType);
				NetworkMonitorDbHolder.getDatabase().insert(
						TABLE_NETWORK_MONITOR, values);
			}

			/*
			 * Adding Total Usage Entry for new application
			 */

			values.put(COL_YEAR, 100);
			values.put(COL_MONTH, 100);
			values.put(COL_DAY_OF_MONTH, 100);
			values.put(COL_HOUR_OF_DAY, 100);
			values.put(COL_NETWORK_TYPE, NETWORK_ALL);

			// The baseline equals the uid counter, so the next getStoredAppUsage subtracts it in
			// full. A counter of 9000 now and 9400 later yields 400 new bytes.
			DataUsage packageUsage = getUidUsage((int) appData2.uid);
			values.put(COL_DATA_USAGE_RX, packageUsage.rxBytes);
			values.put(COL_DATA_USAGE_TX, packageUsage.txBytes);

			LogHelper.log(LOG_TAG, 1,
					"addNewApplicationEntry::uid: " + appData2.uid
							+ ", app.appName: " + appData2.appName
							+ ", pkg name: " + appData2.packageName
							+ ", dataUsage.rxBytes: " + packageUsage.rxBytes
							+ ", dataUsage.txBytes: " + packageUsage.txBytes);

			NetworkMonitorDbHolder.getDatabase().insert(TABLE_NETWORK_MONITOR,
					values);
		}
	}

	/**
	 * All of a package's latest rows, of any network type or period.
	 */
	private static String buildLatestPackageWhere(String packageName) {
		return COL_PACKAGE_NAME + " = '" + packageName + "' and "
				+ COL_LATEST_ENTRY + " = 1";
	}

	/**
	 * Assembles the read query for getAppDataUsage, getAppwiseDataUsage and getDaywiseDataUsage.
	 * Package and network type become ? placeholders, which buildDataUsageArgs fills in the same
	 * order.
	 */
	private static String buildDataUsageQuery(UsageQuery config2) {

		LogHelper.log(LOG_TAG, 1,
				"NetworkMonitorTrackerDb::getDataUsageQuery:config: "
						+ config2.toString());
		String query = "";
		ArrayList<String> headerColumns = new ArrayList<String>();
		String tableName = " from " + TABLE_NETWORK_MONITOR + " ";

		String groupBy = "";
		String subQuery = "";
		String packageSelection = "";
		String networkTypeSelection = "";
		String dateClause = "";
		String orderBy = "";

		// Default filter: the row is not soft-deleted and has some traffic.
		String combineWhereClause = " where " + COL_IS_DELETED_ENTRY
				+ " = 0 and ((" + COL_DATA_USAGE_RX + " + "
				+ COL_DATA_USAGE_TX + ") > 0)";

		// With no config, the query selects every column, excludes NETWORK_ALL and groups by
		// package and network type.
		if (null == config2) {
			final String question_mark = " * ";
			query += "select " + question_mark;
			subQuery = "";
			tableName = " from " + TABLE_NETWORK_MONITOR + " ";
			packageSelection = "";
			networkTypeSelection = " and " + COL_NETWORK_TYPE
					+ " != 'NETWORK_ALL'  COLLATE NOCASE ";
			groupBy = " group by " + COL_PACKAGE_NAME + " , "
					+ COL_NETWORK_TYPE;
			dateClause = "";
			combineWhereClause = " where " + COL_IS_DELETED_ENTRY
					+ " = 0 and ((" + COL_DATA_USAGE_RX + " + "
					+ COL_DATA_USAGE_TX + ") > 0)";

		} else {

			// Network type is the first selected column for both usage types.
			headerColumns.add(COL_NETWORK_TYPE);

			// With no dates, only the baseline rows dated 100 are dropped.
			if ((null == config2.fromDate) && (null == config2.toDate)) {
				String rawQuery = " and  (" + COL_YEAR + " != 100 and "
						+ COL_MONTH + " != 100 and " + COL_DAY_OF_MONTH
						+ " != 100 ) ";
				dateClause += rawQuery;
			} else {
				// With only an end date, rows on or before it are kept; with only a start date,
				// rows on or after it; with both, the range from buildDateRangeWhere. Months are
				// zero-based here, as stored.
				if (null == config2.fromDate) {
					dateClause += " and "
							+ buildDateBoundWhere(config2.toDate.get(Calendar.YEAR),
									config2.toDate.get(Calendar.MONTH),
									config2.toDate.get(Calendar.DAY_OF_MONTH), false);
				} else if (null == config2.toDate) {
					dateClause += " and "
							+ buildDateBoundWhere(
									config2.fromDate.get(Calendar.YEAR),
									config2.fromDate.get(Calendar.MONTH),
									config2.fromDate.get(Calendar.DAY_OF_MONTH), true);

				} else {
					dateClause += " and "
							+ buildDateRangeWhere(
									config2.fromDate.get(Calendar.YEAR),
									config2.fromDate.get(Calendar.MONTH),
									config2.fromDate.get(Calendar.DAY_OF_MONTH),
									config2.toDate.get(Calendar.YEAR),
									config2.toDate.get(Calendar.MONTH),
									config2.toDate.get(Calendar.DAY_OF_MONTH));
				}
			}

			// WITH PACKAGE ONLY FROM HERE...

			if (null != config2.packageName) {
				// This placeholder is filled by the first element from buildDataUsageArgs.
				packageSelection = " and " + COL_PACKAGE_NAME + " = ? ";
			}

			// NETWORK TYPES FROM HERE...
			if (null == config2.networkType) {
				networkTypeSelection = " and " + COL_NETWORK_TYPE
						+ " != 'NETWORK_ALL'  COLLATE NOCASE ";
			} else {
				// This placeholder is filled after the package name, if any, matching
				// buildDataUsageArgs.
				networkTypeSelection = " and " + COL_NETWORK_TYPE
						+ " = ?  COLLATE NOCASE ";
			}

			// Columns, source table and grouping depend on the usage type.
			if (1 == config2.usageType) {
				// Produces sums per package and network type. getAppwiseDataUsage reads app name,
				// package, type and both sums by column name.
				if (config2.includeRx) {
					headerColumns.add("sum(" + COL_DATA_USAGE_RX + ") as "
							+ TOTAL_DATA_USAGE_RX_ALIAS);
				}
				if (config2.includeTx) {
					headerColumns.add("sum(" + COL_DATA_USAGE_TX + ") as "
							+ TOTAL_DATA_USAGE_TX_ALIAS);
				}
				tableName = " from " + TABLE_NETWORK_MONITOR + " ";
				groupBy = " group by " + COL_PACKAGE_NAME + " , "
						+ COL_NETWORK_TYPE;

				combineWhereClause = " where " + COL_IS_DELETED_ENTRY
						+ " = 0 and ((" + COL_DATA_USAGE_RX + " + "
						+ COL_DATA_USAGE_TX + ") > 0)";

				headerColumns.add(COL_APP_NAME);
				headerColumns.add(COL_PACKAGE_NAME);

			} else if (2 == config2.usageType) {
				// Produces per-day sums. The filters move into the subquery, and the outer query
				// only groups and orders by year, month and day, so getDaywiseDataUsage can walk
				// days in order.
				headerColumns.add(COL_YEAR);
				headerColumns.add(COL_MONTH);
				headerColumns.add(COL_DAY_OF_MONTH);

				if (config2.includeRx) {
					headerColumns.add("sum(" + COL_DATA_USAGE_RX + ") as "
							+ TOTAL_DATA_USAGE_RX_ALIAS);
				}

				if (config2.includeTx) {
					headerColumns.add("sum(" + COL_DATA_USAGE_TX + ") as "
							+ TOTAL_DATA_USAGE_TX_ALIAS);
				}
				// distinct over uid, date, network and both byte counts makes rows with identical
				// figures for one uid count once, such as the copies written for packages sharing
				// a uid.
				subQuery = "(select distinct " + COL_YEAR + "," + COL_APP_UID
						+ "," + COL_MONTH + "," + COL_DAY_OF_MONTH + ","
						+ COL_NETWORK_TYPE + ", " + COL_DATA_USAGE_RX + " , "
						+ COL_DATA_USAGE_TX + " from " + TABLE_NETWORK_MONITOR
						+ " " + " where " + COL_IS_DELETED_ENTRY
						+ " = 0 and ((" + COL_DATA_USAGE_RX + " + "
						+ COL_DATA_USAGE_TX + " > 0))" + packageSelection
						+ networkTypeSelection + dateClause + ")";
				tableName = " from " + subQuery;
				groupBy = " group by " + COL_YEAR + "," + COL_MONTH + ","
						+ COL_DAY_OF_MONTH;
				orderBy = " order by " + COL_YEAR + "," + COL_MONTH + ","
						+ COL_DAY_OF_MONTH;

				// These are cleared because the subquery already applies them. Keeping them would
				// duplicate the ? placeholders and name isDeletedEntry, which the subquery does
				// not select.
				combineWhereClause = "";
				networkTypeSelection = "";
				dateClause = "";
				packageSelection = "";
			}

			// Columns are joined with " , " in the order they were added.
			if (headerColumns.size() > 0) {
				query += "select ";
				for (int i = 0; i < headerColumns.size(); i++) {
					query += (String) headerColumns.get(i);

					if (i != headerColumns.size() - 1) {
						query += " , ";
					}
				}
			} else {
				query += "select ";
			}

		}

		// Clause order is fixed: where, package, network, date, group, order. Each piece after the
		// first begins with and, group by or order by, so they chain.
		String combinedQuery2 = combineWhereClause + packageSelection
				+ networkTypeSelection + dateClause + groupBy + orderBy;
		query += tableName + combinedQuery2;

		LogHelper.log(LOG_TAG, 1,
				"NetworkMonitorTrackerDb::getDataUsageQuery:query: " + query);

		return query;

	}

	/**
	 * Returns the package name, then the network type, skipping nulls, which matches the order of
	 * the placeholders in buildDataUsageQuery. With no config it returns an empty array.
	 */
	private static String[] buildDataUsageArgs(UsageQuery config2) {
		ArrayList<String> args = new ArrayList<String>();
		if (null != config2) {
			if (null != config2.packageName) {
				args.add(config2.packageName);
			}
			if (null != config2.networkType) {
				args.add(config2.networkType);
			}
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Sets usageType to 1 on the caller's config, then adds every package/network row into one
	 * rx/tx total. On an error, the failure is logged and whatever was summed before it is
	 * returned.
	 */
	public static DataUsage getAppDataUsage(UsageQuery config2) {
		Cursor data = null;
		DataUsage storedDataUsage = new DataUsage();
		try {

			config2.usageType = 1;
			String queryGraph = buildDataUsageQuery(config2);

			LogHelper.log(LOG_TAG, 1,
					"NetworkMonitorTrackerDb::getAppDataUsage::query: "
							+ queryGraph);

			data = NetworkMonitorDbHolder.getDatabase().rawQuery(queryGraph,
					buildDataUsageArgs(config2));

			if (data != null) {
				if (data.moveToFirst()) {
					do {
						long rxBytes = data
								.getLong(data
										.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
						long txBytes = data
								.getLong(data
										.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
						storedDataUsage.rxBytes += rxBytes;
						storedDataUsage.txBytes += txBytes;
					} while (data.moveToNext());
				}

				data.close();
			}

		} catch (Exception e) {
			LogHelper.logWithTrace(LOG_TAG, android.util.Log.WARN,
					"NetworkMonitorTrackerDb::getAppDataUsage:::- "
							+ e.getMessage(), e, true);

		} finally {

			if (data != null) {
				data.close();
			}
		}

		return storedDataUsage;
	}

	/**
	 * Builds one AppDataUsage per app from the per-package, per-network rows. A package's mobile
	 * and Wi-Fi rows merge when their AppInfo keys compare equal, which rests on AppInfo's equals
	 * and hashCode.
	 */
	public HashMap<AppInfo, AppDataUsage> getAppwiseDataUsage(
			UsageQuery config2) {
		Cursor data = null;
		HashMap<AppInfo, AppDataUsage> dataUsage = new HashMap<AppInfo, AppDataUsage>();
		try {
			config2.usageType = 1;
			String query = buildDataUsageQuery(config2);
			LogHelper.log(LOG_TAG, 1, "getAppwiseDataUsage::query: " + query);

			// Counter for the uids given to uninstalled packages: -1, then -2, and so on, one per
			// such row.
			long uninstalledUid = -1L;

			data = NetworkMonitorDbHolder.getDatabase().rawQuery(query,
					buildDataUsageArgs(config2));

			if (data != null) {
				if (data.moveToFirst()) {
					Context context = NetworkMonitorController.getInstance()
							.getContext();

					do {

						String appName = data.getString(data
								.getColumnIndex(COL_APP_NAME));

						String packageName = data.getString(data
								.getColumnIndex(COL_PACKAGE_NAME));

						long rx = data.getLong(data
								.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));

						long tx = data.getLong(data
								.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));

						String networkType = data.getString(data
								.getColumnIndex(COL_NETWORK_TYPE));

						AppInfo app = new AppInfo(context, packageName);
						if (app.isUninstalled) {
							// The framework pseudo-package takes this branch when AppInfo marks it
							// uninstalled, and it then gets its fixed uid.
							if (ANDROID_OS_FRAMEWORK
									.equalsIgnoreCase(appName)) {
								app.appName = appName;
								app.uid = ANDROID_OS_FRAMEWORK_UID;
							} else {
								app.appName = appName;
								app.uid = uninstalledUid--;

							}
						}

						if (dataUsage.containsKey(app)) {
							// Rows with a network type other than mobile or Wi-Fi add no bytes,
							// though an entry with default usage is still created for a new app.
							if (networkType
									.equalsIgnoreCase(NETWORK_MOBILE)) {
								dataUsage.get(app).mobileDataUsage.rxBytes = rx;
								dataUsage.get(app).mobileDataUsage.txBytes = tx;
							} else if (networkType
									.equalsIgnoreCase(NETWORK_WIFI)) {
								dataUsage.get(app).wifiDataUsage.rxBytes = rx;
								dataUsage.get(app).wifiDataUsage.txBytes = tx;

							}
						} else {
							AppDataUsage appDataUsage = new AppDataUsage();

							if (networkType
									.equalsIgnoreCase(NETWORK_MOBILE)) {
								appDataUsage.mobileDataUsage.rxBytes = rx;
								appDataUsage.mobileDataUsage.txBytes = tx;
							} else if (networkType
									.equalsIgnoreCase(NETWORK_WIFI)) {
								appDataUsage.wifiDataUsage.rxBytes = rx;
								appDataUsage.wifiDataUsage.txBytes = tx;
							}
							dataUsage.put(app, appDataUsage);
						}
					} while (data.moveToNext());
				}

				data.close();
				data = null;
			}

		} catch (Exception e) {
			LogHelper.logWithTrace(LOG_TAG, android.util.Log.WARN,
					"Network Monitor :- " + e.getMessage(), e, true);

		} finally {

			if (data != null) {
				data.close();
			}
		}

		return dataUsage;
	}

	/**
	 * Returns false when at least one latest, not-deleted row exists for the period and network
	 * type. It returns true when none does or the cursor is null, and updateDataUsage branches on
	 * exactly this.
	 */
	private boolean hasHourlyRecord(int currYear, int currMonth,
			int currDayOfMonth, int currHourOfDay, String networkType) {
		String query = "SELECT * FROM " + TABLE_NETWORK_MONITOR + " where "
				+ buildDateNetworkWhere(currYear, currMonth, currDayOfMonth,
						currHourOfDay, networkType, initialized);
		Cursor data1 = NetworkMonitorDbHolder.getDatabase().rawQuery(query,
				new String[] {});
		if (data1 != null) {
			if (data1.getCount() > 0) {
				data1.close();
				return false;
			}
			data1.close();
		}
		return true;
	}

	/**
	 * True when the package has any latest, not-deleted row in the current hour (when initialized)
	 * or day, regardless of network type.
	 */
	private boolean hasPackageRecord(String packageName, int currYearLocal,
			int currMonthLocal, int currDayOfMonthLocal, int currHourOfDayLocal) {
		String packageQuery1 = "SELECT * FROM " + TABLE_NETWORK_MONITOR
				+ " where " + COL_PACKAGE_NAME + " = '" + packageName + "' and "
				+ ((initialized) ? buildHourWhere(currYearLocal, currMonthLocal,
						currDayOfMonthLocal, currHourOfDayLocal)
						: buildDateWhere(currYearLocal, currMonthLocal,
								currDayOfMonthLocal));

				Cursor data = NetworkMonitorDbHolder.getDatabase().rawQuery(
						packageQuery1, new String[] {});
				if (data != null) {
					if (data.getCount() > 0) {
						data.close();
						return true;
					}
					data.close();
				}
				return false;
	}

	/**
	 * Live per-uid counters from TrafficStats, with UNSUPPORTED (-1) turned into 0.
	 */
	private static DataUsage getUidUsage(int uid) {
		DataUsage dataUsage = new DataUsage();

		long rxBytes = TrafficStats.getUidRxBytes(uid);
		long txBytes = TrafficStats.getUidTxBytes(uid);

		if (rxBytes < 0) {
			rxBytes = 0;
		}

		if (txBytes < 0) {
			txBytes = 0;
		}

		dataUsage.rxBytes = rxBytes;
		dataUsage.txBytes = txBytes;

		return dataUsage;
	}

	/**
	 * Raw device-wide counters since boot, with unsupported values as 0; getTotalUsage adds the
	 * persisted figures on top.
	 */
	private static DataUsage getTotalDeviceUsage() {
		DataUsage dataUsage = new DataUsage();

		long rxBytes = TrafficStats.getTotalRxBytes();
		long txBytes = TrafficStats.getTotalTxBytes();

		if (rxBytes < 0) {
			rxBytes = 0;
		}

		if (txBytes < 0) {
			txBytes = 0;
		}

		dataUsage.rxBytes = rxBytes;
		dataUsage.txBytes = txBytes;

		return dataUsage;
	}

	/**
	 * When the apps' counters (dataUsage2) sum above the device total, the per-direction excess
	 * replaces bootTotals and is persisted. This raises getTotalUsage from the next call on. For
	 * example, apps rx 8000/tx 4000 against total rx 7500/tx 3500 store 500 and 500 and return 0
	 * for both.
	 */
	private static DataUsage getDeviceDelta(DataUsage dataUsage2) {
		DataUsage totalUsage = getTotalUsage();

		if (dataUsage2.getTotal() > totalUsage.getTotal()) {
			bootTotals.rxBytes = dataUsage2.rxBytes - totalUsage.rxBytes;
			bootTotals.txBytes = dataUsage2.txBytes - totalUsage.txBytes;
			NetworkUsageStore.getInstance().setEarlierAppUsage(bootTotals);
		}

		DataUsage actualUsage = new DataUsage();

		actualUsage.rxBytes = totalUsage.rxBytes - dataUsage2.rxBytes;
		actualUsage.txBytes = totalUsage.txBytes - dataUsage2.txBytes;

		actualUsage.rxBytes = actualUsage.rxBytes > 0 ? actualUsage.rxBytes : 0;
		actualUsage.txBytes = actualUsage.txBytes > 0 ? actualUsage.txBytes : 0;

		return actualUsage;
	}

	/**
	 * Sum of a package's latest rows over every network type and period; this is the stored figure
	 * subtracted from live counters.
	 */
	private static String buildLatestTotalQuery(String packageName) {
		return "select total(" + COL_DATA_USAGE_RX + ") as "
				+ TOTAL_DATA_USAGE_RX_ALIAS + ", total(" + COL_DATA_USAGE_TX
				+ ") as " + TOTAL_DATA_USAGE_TX_ALIAS + " from "
				+ TABLE_NETWORK_MONITOR + " where " + COL_PACKAGE_NAME + " = '"
				+ packageName + "'" + " and " + COL_LATEST_ENTRY + " = 1";
	}

	/**
	 * The same sum restricted to one network type, compared case-insensitively; called with
	 * NETWORK_ALL to read a baseline.
	 */
	private static String buildNetworkTotalQuery(String packageName,
			String networkType) {
		return "select total(" + COL_DATA_USAGE_RX + ") as "
				+ TOTAL_DATA_USAGE_RX_ALIAS + ", total(" + COL_DATA_USAGE_TX
				+ ") as " + TOTAL_DATA_USAGE_TX_ALIAS + " from "
				+ TABLE_NETWORK_MONITOR + " where " + COL_PACKAGE_NAME + " = '"
				+ packageName + "'" + " and " + COL_NETWORK_TYPE + " = '"
				+ networkType + "' COLLATE NOCASE " + " and " + COL_LATEST_ENTRY
				+ " = 1";
	}

	/**
	 * Where clause for a package's latest rows of one network type, used to overwrite the
	 * framework baseline.
	 */
	private static String buildPackageNetworkWhere(String packageName,
			String networkType) {
		return COL_PACKAGE_NAME + " = '" + packageName + "'" + " and "
				+ COL_LATEST_ENTRY + " = 1" + " and " + COL_NETWORK_TYPE
				+ " = '" + networkType + "' COLLATE NOCASE ";
	}

	/**
	 * Where clause for a package's latest row in the current period and network type; the hour
	 * term appears only when initialized is true.
	 */
	private static String buildPackageDateWhere(String packageName,
			int currYearLocal, int currMonthLocal, int currDayOfMonthLocal,
			int currHourOfDayLocal, String networkType, boolean initialized) {
		return (initialized) ? (COL_PACKAGE_NAME + " = '" + packageName + "'"
				+ " and " + COL_YEAR + " = " + currYearLocal + " and "
				+ COL_MONTH + " = " + currMonthLocal + " and "
				+ COL_DAY_OF_MONTH + " = " + currDayOfMonthLocal + " and "
				+ COL_HOUR_OF_DAY + " = " + currHourOfDayLocal + " and "
				+ COL_LATEST_ENTRY + " = 1" + " and " + COL_NETWORK_TYPE
				+ " = '" + networkType + "' COLLATE NOCASE ")
				: (COL_PACKAGE_NAME + " = '" + packageName + "'" + " and "
						+ COL_YEAR + " = " + currYearLocal + " and " + COL_MONTH
						+ " = " + currMonthLocal + " and " + COL_DAY_OF_MONTH
						+ " = " + currDayOfMonthLocal + " and " + COL_LATEST_ENTRY
						+ " = 1" + " and " + COL_NETWORK_TYPE + " = '"
						+ networkType + "' COLLATE NOCASE ");
	}

	/**
	 * Like buildPackageDateWhere, but over all packages and also requiring isDeletedEntry = 0.
	 */
	private static String buildDateNetworkWhere(int currYearLocal,
			int currMonthLocal, int currDayOfMonthLocal, int currHourOfDayLocal,
			String networkType, boolean initialized) {
		return (initialized) ? (COL_YEAR + " = " + currYearLocal + " and "
				+ COL_MONTH + " = " + currMonthLocal + " and "
				+ COL_DAY_OF_MONTH + " = " + currDayOfMonthLocal + " and "
				+ COL_HOUR_OF_DAY + " = " + currHourOfDayLocal + " and "
				+ COL_LATEST_ENTRY + " = 1" + " and " + COL_NETWORK_TYPE
				+ " = '" + networkType + "' COLLATE NOCASE " + " and "
				+ COL_IS_DELETED_ENTRY + " = 0")
				: (COL_YEAR + " = " + currYearLocal + " and " + COL_MONTH
						+ " = " + currMonthLocal + " and " + COL_DAY_OF_MONTH
						+ " = " + currDayOfMonthLocal + " and " + COL_LATEST_ENTRY
						+ " = 1" + " and " + COL_NETWORK_TYPE + " = '"
						+ networkType + "' COLLATE NOCASE " + " and "
						+ COL_IS_DELETED_ENTRY + " = 0");
	}

	/**
	 * Day-level match used by hasPackageRecord when initialized is false; requires the latest flag
	 * and no soft delete.
	 */
	private static String buildDateWhere(int currYear, int currMonth,
			int currDayOfMonth) {
		return COL_YEAR + " = " + currYear + " and " + COL_MONTH + " = "
				+ currMonth + " and " + COL_DAY_OF_MONTH + " = "
				+ currDayOfMonth + " and " + COL_LATEST_ENTRY + " = 1" + " and "
				+ COL_IS_DELETED_ENTRY + " = 0";
	}

	/**
	 * Hour-level counterpart of buildDateWhere, used when initialized is true.
	 */
	private static String buildHourWhere(int currYear, int currMonth,
			int currDayOfMonth, int currHourOfDay) {
		return COL_YEAR + " = " + currYear + " and " + COL_MONTH + " = "
				+ currMonth + " and " + COL_DAY_OF_MONTH + " = "
				+ currDayOfMonth + " and " + COL_HOUR_OF_DAY + " = "
				+ currHourOfDay + " and " + COL_LATEST_ENTRY + " = 1" + " and "
				+ COL_IS_DELETED_ENTRY + " = 0";
	}

	/**
	 * Builds an inclusive range on stored year, zero-based month and day. In the general case,
	 * from year Y month 1 day 15 to year Y month 4 day 10 matches days 15 and up of month 1,
	 * months 2 and 3 whole, and days 1 to 10 of month 4; a range spanning two years also matches
	 * every year strictly between them.
	 */
	private static String buildDateRangeWhere(int fromYear, int fromMonth,
			int fromDay, int toYear, int toMonth, int toDay) {

		String where = "";

		// The branches handle the same day, the same month, adjacent months (including month 11 to
		// month 0 of the next year), and anything wider.
		if ((fromYear == toYear) && (fromMonth == toMonth)
				&& (fromDay == toDay)) {
			where += " (" + COL_YEAR + " = " + fromYear + " and " + COL_MONTH
					+ " = " + fromMonth + " and " + COL_DAY_OF_MONTH + " = "
					+ fromDay + ") ";

		} else if ((fromYear == toYear) && (fromMonth == toMonth)) {

			where += " (" + COL_YEAR + " = " + fromYear + " and " + COL_MONTH
					+ " = " + fromMonth + " and " + COL_DAY_OF_MONTH + " >= "
					+ fromDay + " and " + COL_DAY_OF_MONTH + " <= " + toDay
					+ "  ) ";
		}

		else if ((((fromYear == toYear) && ((toMonth - fromMonth) == 1)) || (((toYear - fromYear == 1)
				&& (Calendar.DECEMBER == fromMonth) && (Calendar.JANUARY == toMonth))))) {
			where += " ((" + COL_YEAR + " = " + fromYear + " and " + COL_MONTH
					+ " = " + fromMonth + " and " + COL_DAY_OF_MONTH + " >= "
					+ fromDay + ") OR (" + COL_YEAR + " = " + toYear + " and "
					+ COL_MONTH + " = " + toMonth + " and " + COL_DAY_OF_MONTH
					+ " <= " + toDay + " ) ) ";
		} else {
			where += " ((" + COL_YEAR + " = " + fromYear + " and " + COL_MONTH
					+ " = " + fromMonth + " and " + COL_DAY_OF_MONTH + " >= "
					+ fromDay + ") OR (" + COL_YEAR + " = " + toYear + " and "
					+ COL_MONTH + " = " + toMonth + " and " + COL_DAY_OF_MONTH
					+ " <= " + toDay + ")" + " OR (" + COL_YEAR + " = "
					+ fromYear + " and " + COL_MONTH + " > " + fromMonth
					+ " and (" + COL_YEAR + " < " + toYear + " or " + COL_MONTH
					+ " < " + toMonth + "))"
					+ " OR (" + COL_YEAR + " = " + toYear + " and " + COL_MONTH
					+ " < " + toMonth + " and (" + COL_YEAR + " > " + fromYear
					+ " or " + COL_MONTH + " > " + fromMonth + "))"
					+ " OR ((" + COL_YEAR + " > "
					+ fromYear + ") AND (" + COL_YEAR + " < " + toYear + " ))"
					+ " ) ";

		}

		return where;
	}

	/**
	 * Inclusive bound: isFrom keeps rows on or after the date, otherwise rows on or before it. As
	 * an end bound, year Y, month 2, day 10 admits every earlier year, months 0 and 1 of Y, and
	 * days up to 10 of month 2.
	 */
	private static String buildDateBoundWhere(int year, int month,
			int dayOfMonth, boolean isFrom) {
		return (isFrom) ? (" (( " + COL_YEAR + " > " + year + ") OR " + "("
				+ COL_YEAR + " = " + year + " and " + COL_MONTH + " > " + month
				+ ") OR " + "(" + COL_YEAR + " = " + year + " and " + COL_MONTH
				+ " = " + month + " and " + COL_DAY_OF_MONTH + " >= "
				+ dayOfMonth + " )) ") : (" (( " + COL_YEAR + " < " + year
						+ ") OR " + "(" + COL_YEAR + " = " + year + " and "
						+ COL_MONTH + " < " + month + ") OR " + "(" + COL_YEAR
						+ " = " + year + " and " + COL_MONTH + " = " + month
						+ " and " + COL_DAY_OF_MONTH + " <= " + dayOfMonth + " )) ");

	}

	/**
	 * Uses the end bound alone, so the sum covers every matching row dated on or before the given
	 * day.
	 */
	public DataUsage getDayUsage(String networkType, int year, int month,
			int day) {
		String where = buildDateBoundWhere(year, month, day, false);
		return queryUsageSum(networkType, where);
	}

	/**
	 * Sums every matching row between the two days, both inclusive, using buildDateRangeWhere.
	 */
	public DataUsage getRangeUsage(String networkType, int startYear,
			int startMonth, int startDay, int endYear, int endMonth, int endDay) {
		String where = buildDateRangeWhere(startYear, startMonth, startDay,
				endYear, endMonth, endDay);
		return queryUsageSum(networkType, where);
	}

	/**
	 * Sums rx and tx over distinct (uid, rx, tx) triples of one network type that pass the date
	 * clause and are not soft-deleted. Identical byte pairs for one uid therefore count once.
	 */
	private static DataUsage queryUsageSum(String networkType, String where) {
		Cursor cursor = null;
		DataUsage dataUsage = new DataUsage();

		try {
			// The date fragment is spliced in as text, while the network type goes through the
			// single ? placeholder.
			String query = "select sum("
					+ COL_DATA_USAGE_RX
					+ ") as "
					+ TOTAL_DATA_USAGE_RX_ALIAS
					+ ", sum("
					+ COL_DATA_USAGE_TX
					+ ") as "
					+ TOTAL_DATA_USAGE_TX_ALIAS
					+ " from ( select distinct uid, dataUsageRx , dataUsageTx from NetworkMonitorDB where (dataUsageRx + dataUsageTx) > 0 "
					+ " and " + COL_NETWORK_TYPE + " = ?"
					+ " COLLATE NOCASE " + " and " + where + " and "
					+ COL_IS_DELETED_ENTRY + " = 0)";
			LogHelper.log(LOG_TAG, 1,
					"NetworkMonitorTrackerDb::getDataUsage::query: " + query);

			cursor = NetworkMonitorDbHolder.getDatabase().rawQuery(query,
					new String[] { networkType });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					dataUsage.rxBytes = cursor.getLong(cursor
							.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
					dataUsage.txBytes = cursor.getLong(cursor
							.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
				}
				cursor.close();
				cursor = null;
			}

		} catch (Exception e) {
			LogHelper.logWithTrace(LOG_TAG, android.util.Log.WARN,
					"getTotalDataUsage::Network Monitor :- " + e.getMessage(),
					e, true);

		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

		return dataUsage;
	}

	/**
	 * Flags every row dated on or before the day three months back, without removing it;
	 * logDeletedRecordCounts removes flagged rows.
	 */
	public synchronized void softDeleteOldRecords() {

		ContentValues values;
		long id;

		String whereClause;

		values = new ContentValues(1);
		Calendar current = Calendar.getInstance();

		int currMonth = current.get(Calendar.MONTH);
		final int MAX_MONTHS_TO_LOGGED = 3;
		// Calendar is lenient, so going back past month 0 rolls the year back: month 1 minus 3
		// gives month 10 of the previous year. A missing day rolls forward: day 31 of month 11
		// lands on month 8, which has 30 days, and becomes day 1 of month 9.
		current.set(Calendar.MONTH, current.get(Calendar.MONTH)
				- MAX_MONTHS_TO_LOGGED); // Subtracts months

		int newYear = current.get(Calendar.YEAR);
		int newMonth = current.get(Calendar.MONTH);
		int dayOfMonth = current.get(Calendar.DAY_OF_MONTH);

		whereClause = buildDateBoundWhere(newYear, newMonth, dayOfMonth, false);

		values.put(COL_IS_DELETED_ENTRY, "1");

		id = NetworkMonitorDbHolder.getDatabase().update(TABLE_NETWORK_MONITOR,
				values, whereClause, null);
		LogHelper.log(LOG_TAG, android.util.Log.DEBUG, "softDeleteRecords: " + id + " |current month : "
				+ currMonth + " | cleanUpMonth : " + newMonth
				+ ", whereClause: " + whereClause);
	}

	/**
	 * Returns one entry per day from the start of config2.fromDate through today, taking each
	 * day's sums from the ordered usageType 2 rows and 0 for days without a row. A null fromDate
	 * throws inside the try, so the failure is logged and an empty map returned.
	 */
	public TreeMap<Calendar, DataUsage> getDaywiseDataUsage(UsageQuery config2) {
		Cursor data = null;
		config2.usageType = 2;
		String queryGraph = buildDataUsageQuery(config2);
		LogHelper.log(LOG_TAG, 1,
				"getDaywiseDataUsage::queryGraph: " + queryGraph);
		long rxBytes = 0;
		long txBytes = 0;
		DataUsage dataUsage;

		Calendar fromCal;

		Calendar dataFromDb;

		TreeMap<Calendar, DataUsage> dataUsageCalMap = new TreeMap<Calendar, DataUsage>();

		try {

			data = NetworkMonitorDbHolder.getDatabase().rawQuery(queryGraph,
					buildDataUsageArgs(config2));

			// The cursor advances only when a row is used, so it always points at the next row not
			// yet taken.
			boolean newRecordsExists = (data != null) ? data.moveToFirst()
					: false;

			fromCal = Calendar.getInstance();
			fromCal.setTimeInMillis(config2.fromDate.getTimeInMillis());
			fromCal = DateTimeUtils.startOfDay(fromCal);
			dataFromDb = Calendar.getInstance();
			dataFromDb = DateTimeUtils.startOfDay(dataFromDb);

			Calendar systemCurrentDate = Calendar.getInstance();
			systemCurrentDate = DateTimeUtils.startOfDay(systemCurrentDate);

			while (true) {
				if (newRecordsExists) {
					int dayOfMonthDb = data.getInt(data
							.getColumnIndex(COL_DAY_OF_MONTH));
					int monthOfYearDb = data.getInt(data
							.getColumnIndex(COL_MONTH));
					int yearDb = data.getInt(data.getColumnIndex(COL_YEAR));
					dataFromDb.set(yearDb, monthOfYearDb, dayOfMonthDb);
					// compareTo compares instants; fromCal and dataFromDb both sit at the start of
					// the day, so a row is consumed when its day matches. Otherwise the day gets
					// zero and the row stays current.
					if (dataFromDb.compareTo(fromCal) == 0) {
						rxBytes = data.getLong(data
								.getColumnIndex(TOTAL_DATA_USAGE_RX_ALIAS));
						txBytes = data.getLong(data
								.getColumnIndex(TOTAL_DATA_USAGE_TX_ALIAS));
						newRecordsExists = data.moveToNext();
					} else {
						rxBytes = 0;
						txBytes = 0;
					}
				} else {
					rxBytes = 0;
					txBytes = 0;
				}

				dataUsage = new DataUsage(rxBytes, txBytes);
				// Each day is keyed by its own Calendar object, so reassigning fromCal below
				// leaves keys already in the map unchanged.
				dataUsageCalMap.put(fromCal, dataUsage);

				int currYear = fromCal.get(Calendar.YEAR);
				int currMonth = fromCal.get(Calendar.MONTH);
				int currDay = fromCal.get(Calendar.DAY_OF_MONTH);

				// Built from year, month and day plus one; the lenient Calendar turns day 32 of a
				// 31-day month into day 1 of the next month.
				Calendar nextDay = Calendar.getInstance();
				nextDay.set(currYear, currMonth, currDay);
				nextDay.set(Calendar.DAY_OF_MONTH, currDay + 1);
				nextDay = DateTimeUtils.startOfDay(nextDay);
				fromCal = nextDay;

				// The loop runs at least once, so a start after today still yields one entry.
				// Starting three days ago yields four entries, the last for today.
				if (fromCal.compareTo(systemCurrentDate) <= 0) {
					continue;
				} else {
					break;
				}

			}

			LogHelper.log(LOG_TAG, 1,
					"current date is crossed.");

			if (data != null) {
				data.close();
				data = null;
			}

		} catch (Exception e) {
			LogHelper.logWithTrace(LOG_TAG, android.util.Log.WARN,
					"Network Monitor :- " + e.getMessage(), e, true);

		} finally {
			if (data != null) {
				data.close();
			}
		}

		return dataUsageCalMap;

	}

	/**
	 * Reads the distinct dates for the network type among not-deleted rows, ascending by year,
	 * month and day, so the first row is the earliest. Returns null when no row exists or the
	 * query fails.
	 */
	public Calendar getOldestRecordDate(String networkType) {

		Cursor cursor = null;
		Calendar cal = null;
		try {

			String query = "select "
					+ COL_YEAR
					+ " , "
					+ COL_MONTH
					+ " , "
					+ COL_DAY_OF_MONTH
					+ " from ( select distinct "
					+ COL_YEAR
					+ " , "
					+ COL_MONTH
					+ " , "
					+ COL_DAY_OF_MONTH
					+ " from NetworkMonitorDB where "
					+ COL_NETWORK_TYPE
					+ " = ?"
					+ " COLLATE NOCASE "
					+ " and "
					+ COL_IS_DELETED_ENTRY
					+ " = 0) order by "
					+ COL_YEAR
					+ " , "
					+ COL_MONTH
					+ " , " + COL_DAY_OF_MONTH;

			LogHelper.log(LOG_TAG, 1,
					"NetworkMonitorTrackerDb: getOldestRecordDate: finalQuery: "
							+ query);

			cursor = NetworkMonitorDbHolder.getDatabase().rawQuery(query,
					new String[] { networkType });

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					cal = Calendar.getInstance();
					cal.set(
							cursor.getInt(cursor.getColumnIndex(COL_YEAR)),
							cursor.getInt(cursor.getColumnIndex(COL_MONTH)),
							cursor.getInt(cursor
									.getColumnIndex(COL_DAY_OF_MONTH)));

					cal = DateTimeUtils.startOfDay(cal);

					LogHelper
							.log(LOG_TAG,
									1,
									"NetworkMonitorTrackerDb: getOldestRecordDate: dd: "
											+ cal.get(Calendar.DAY_OF_MONTH)
											+ ", mm: "
											+ cal.get(Calendar.MONTH)
											+ ", yy: " + cal.get(Calendar.YEAR));

				}

				cursor.close();
				cursor = null;

			}
			return cal;

		} catch (Exception e) {
			LogHelper.logWithTrace(LOG_TAG, android.util.Log.WARN,
					"Network Monitor :- " + e.getMessage(), e, true);
			return cal;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

}
