/*
 * Loads per-app network usage off the UI thread for an AppWiseUsageFragment. Below Android M the
 * fragment builds the whole list itself, and onPostExecute hands it to the adapter. From M on,
 * Wi-Fi and mobile byte totals for the last 30 days are queried for each installed app, and every
 * app with traffic is published as one row. A final synthetic row then covers device traffic that
 * no app accounts for. Rows reach the fragment through onProgressUpdate on the UI thread, and
 * onPostExecute ends by asking the fragment to scroll to the top.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;
import com.bratavio.sdk.networkmonitor.UsageQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

class NetworkUsageTask extends AsyncTask<Void, AppUsageItem, ArrayList<AppUsageItem>> {

	final AppWiseUsageFragment owner;
	private WeakReference<AppWiseUsageFragment> activityRef;

	public NetworkUsageTask(AppWiseUsageFragment parentRef,final  AppWiseUsageFragment context) {
		this.owner = parentRef;
		activityRef = new WeakReference<AppWiseUsageFragment>(context);
	}

	@Override
	protected void onPreExecute() {
        if (activityRef.get() == null) {
            return;
        }
	}

	@Override
	protected ArrayList<AppUsageItem> doInBackground(Void... arg0) {

        if (activityRef.get() == null) {
            return null;
        }


		// Icons are loaded on the background thread before either path runs.
		owner.loadIcons();

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			return owner.buildUsageList();
		}

		// Usage of the last 30 days, reported item by item through publishProgress
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient by default, so a day below 1 rolls back into the previous month: on
		// March 10 of a non-leap year, day -19 becomes February 9, which gives 30 days including
		// today.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 29);
		UsageQuery query = new UsageQuery();
		query.toDate = Calendar.getInstance();
		query.toDate = NetworkMonitorFacade.createCalendar(query.toDate.get(Calendar.YEAR), query.toDate.get(Calendar.MONTH),
				query.toDate.get(Calendar.DAY_OF_MONTH));
		query.fromDate = DateTimeUtils.startOfDay(cal);
		query.includeRx = true;
		query.includeTx = true;
		query.usageType = 1;
		AppWiseUsageFragment fragment = activityRef.get();
		FragmentActivity context = fragment == null ? null : fragment.getActivity();
		if (context == null) {
			return null;
		}
		// One mobile query is made for each listed IMSI and the results are summed; with an empty
		// list, mobile bytes stay at 0.
		ArrayList<String> imsiList = NetworkMonitorHelper.getSupportedImsiList(context);
		HashSet<Integer> processedUids = new HashSet<Integer>();
		long totalMobileBytesByApp = 0L;
		long totalWifiBytesByApp = 0L;

		for (ApplicationInfo appInfo : AppUtils.getInstalledApplications2(context)) {
			// Cancellation is checked once per app; returning early makes AsyncTask call
			// onCancelled instead of onPostExecute.
			if (isCancelled()) {
				return null;
			}

			AppUsageItem appUsage = new AppUsageItem();
			long wifiBytes = 0L, mobileBytes = 0L;
			int uid = appInfo.uid;
			query.uid = uid;
			query.networkType = "NETWORK_WIFI";
			query.subscriberId = null;
			// A failed query is ignored and counts as 0 bytes for that network.
			try {
				wifiBytes = NetworkMonitorFacade.getUsageTotals(query).getTotal();
			} catch (Exception e) {
			}

			mobileBytes = 0L;
			query.networkType = "NETWORK_MOBILE";
			for (String imsi : imsiList) {
				query.subscriberId = imsi;
				try {
					mobileBytes += NetworkMonitorFacade.getUsageTotals(query).getTotal();
				} catch (Exception e) {
				}
			}
			// Apps with no traffic on either network produce no row.
			if (mobileBytes <= 0L && wifiBytes <= 0L) {
				continue;
			}
			appUsage.packageName = appInfo.packageName;
			appUsage.appName = AppUtils.getAppName(context, appInfo.packageName);
			appUsage.mobileUsage = SizeFormatter.formatBytes(mobileBytes, 0, false);
			appUsage.wifiUsage = SizeFormatter.formatBytes(wifiBytes, 0, false);
			// Only mobile bytes feed totalBytes, so sorting with UsageComparator orders rows by
			// mobile usage.
			appUsage.totalBytes = mobileBytes;
			appUsage.uid = appInfo.uid;
			// Packages running under uid 1000 are shown as one "Android System" group row.
			if (uid == 1000) {
				appUsage.appName = "Android System";
				appUsage.isGroup = true;
			}
			// The queries are keyed by uid, so packages that share a uid return the same totals.
			// Only the first package for each uid is published and added to the sums, which keeps
			// the traffic from being counted twice.
			if (!processedUids.add(uid)) {
				continue;
			}
			appUsage.isGroup = uid == 1000;
			totalWifiBytesByApp += wifiBytes;
			publishProgress(appUsage);
			// Each published row adds a 100 ms pause, so 40 apps with traffic add about 4 s to the
			// scan.
			SystemClock.sleep(100L);
			totalMobileBytesByApp += mobileBytes;
		}

		long totalDeviceWifiBytes = 0L, totalDeviceMobileBytes = 0L;
		query.networkType = "NETWORK_WIFI";
		query.subscriberId = null;
		DataUsage deviceUsage = null;
		try {
			// If a device query fails, a default-constructed DataUsage stands in so that
			// getTotal() can still be read.
			deviceUsage = NetworkMonitorFacade.getTotalUsage(query);
		} catch (Exception e) {
			deviceUsage = new DataUsage();
		}
		totalDeviceWifiBytes = deviceUsage.getTotal();
		query.networkType = "NETWORK_MOBILE";
		for (String imsi : imsiList) {
			query.subscriberId = imsi;
			try {
				deviceUsage = NetworkMonitorFacade.getTotalUsage(query);
			} catch (Exception e) {
				deviceUsage = new DataUsage();
			}
			totalDeviceMobileBytes += deviceUsage.getTotal();
		}

		// Device usage not attributed to any app is reported as the OS framework
		long androidOSFrameworkMobileBytes = Math.max(0L, totalDeviceMobileBytes - totalMobileBytesByApp);
		long androidOSFrameworkWifiBytes = Math.max(0L, totalDeviceWifiBytes - totalWifiBytesByApp);
		// Each difference is clamped at 0. For example, 500 MB of device mobile traffic minus 420
		// MB across apps leaves 80 MB, so this row appears even when Wi-Fi is fully attributed.
		if (androidOSFrameworkMobileBytes > 0L || androidOSFrameworkWifiBytes > 0L) {
			AppUsageItem appUsage = new AppUsageItem();
			appUsage.packageName = "Android OS Framework";
			appUsage.appName = "Android OS Framework";
			appUsage.mobileUsage = SizeFormatter.formatBytes(androidOSFrameworkMobileBytes, 0, false);
			appUsage.wifiUsage = SizeFormatter.formatBytes(androidOSFrameworkWifiBytes, 0, false);
			appUsage.totalBytes = androidOSFrameworkMobileBytes;
			appUsage.isGroup = false;
			appUsage.uid = -999999;
			publishProgress(appUsage);
			SystemClock.sleep(130L);
		}
		// From M on, the rows have already been delivered through publishProgress, so null is
		// returned.
		return null;

	}

	@Override
	protected void onProgressUpdate(AppUsageItem... values) {
		dispatchProgress(values);
	}

	/**
	 * Runs on the UI thread and passes on only the first item of each batch, which matches the
	 * single-item publishProgress calls above.
	 */
	protected void dispatchProgress(AppUsageItem... values) {

		super.onProgressUpdate(values);

        if (activityRef.get() == null) {
            return;
        }

		if (values == null || values.length < 1) {
			return;
		}
		activityRef.get().scrollToTop(values[0]);
	}

	@Override
	protected void onPostExecute(ArrayList<AppUsageItem> result) {
		dispatchResult(result);
	}

	protected void dispatchResult(ArrayList<AppUsageItem> result) {
		super.onPostExecute(result);

		if (activityRef.get() == null) {
			return;
		}

		// The result list is used only below M; from M on it is null, and the rows have already
		// gone to the fragment through scrollToTop.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			owner.adapter.setItems(result);
			owner.adapter.notifyDataSetChanged();
		}
		owner.postScrollToTop();
	}

}
