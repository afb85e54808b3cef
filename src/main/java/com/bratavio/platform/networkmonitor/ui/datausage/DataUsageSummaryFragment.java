/*
 * Shows a mobile data usage summary: a daily-usage bar chart, a formatted daily average and a
 * last-seven-days total, plus a link to a per-app breakdown. onCreate fixes the network type and
 * starts a DaywiseUsageLoader, and the package-visible load methods fill the fields chartEntries,
 * hasUsage, subscriberId and totalUsageText from the usage trackers. A local broadcast receiver is
 * registered while the view exists. Loads are cancelled in onPause and restarted in onResume only
 * if they were cancelled.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.charting.charts.BarChart;
import com.bratavio.platform.charting.data.ChartEntry;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.networkmonitor.R;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;
import com.bratavio.sdk.networkmonitor.UsageQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeMap;

public class DataUsageSummaryFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds the most recent loader so a new load can cancel it and the lifecycle methods can check
	 * its state.
	 */
	private DaywiseUsageLoader loadTask;
	private DbUpdateReceiver broadcastReceiver;

	TextView dailyAverage;
	RelativeLayout appWiseBreakupLayout;
	View separatorView;
	BarChart barChart;
	TextView last7DayUsage;
	ArrayList<ChartEntry> chartEntries;
	/**
	 * True only when the device is supported and some usage was recorded in the last 30 days.
	 */
	boolean hasUsage;
	/**
	 * Despite its name, holds the formatted daily average usage written by loadSubscriberId.
	 */
	String subscriberId;
	String totalUsageText;
	String networkType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before loadUsageData, because the load methods read it to pick which usage
		// to query.
		this.networkType = "NETWORK_MOBILE";
		loadUsageData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		activity.setTitle(ResourceUtils.getString(R.string.du_settings_title_summary));
		View rootView = inflater.inflate(R.layout.frg_du_summary, container, false);
		dailyAverage = (TextView) rootView.findViewById(R.id.tvDailyAverage);
		last7DayUsage = (TextView) rootView.findViewById(R.id.tvLast7DayUsage);
		appWiseBreakupLayout = (RelativeLayout) rootView.findViewById(R.id.vgAppWiseDataBreakup);
		appWiseBreakupLayout.setOnClickListener(this);
		separatorView = rootView.findViewById(R.id.viewRvSeparator);
		barChart = (BarChart) rootView.findViewById(R.id.bcDataUsage);
		barChart.setDefaultZoomEnabled(true);
		barChart.setMaxVisibleValueCount(1000);
		barChart.setScaleEnabled(false);
		// Registered here and unregistered in onDestroyView, so each view lifetime gets its own
		// receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bratavio.sdk.networkmonitor.ACTION_NM_DATA_UPDATED");
		broadcastReceiver = new DbUpdateReceiver(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
		return rootView;
	}

	private void loadUsageData() {
		// Cancels a still-running load before a new one starts, so two loads never write these
		// fields at once.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		loadTask = new DaywiseUsageLoader(this, this);
		loadTask.execute();
	}

	final void checkDataAvailable() {
		double dataUsedForThirtyDays = 0D;
		// Before M, mobile and Wi-Fi usage are each read once with no SIM filter. From M, mobile
		// usage is summed over every supported IMSI, and Wi-Fi is added once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			dataUsedForThirtyDays = TrackerHelper.getInstance().getDataUsageForDays("NETWORK_MOBILE", 30, null)
					+ TrackerHelper.getInstance().getDataUsageForDays("NETWORK_WIFI", 30, null);
		} else {
			// Mobile usage is tracked per supported SIM from M onwards
			for (String imsi : NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext())) {
				dataUsedForThirtyDays += TrackerHelper.getInstance().getDataUsageForDays(networkType, 30, imsi);
			}
			dataUsedForThirtyDays += TrackerHelper.getInstance().getDataUsageForDays("NETWORK_WIFI", 30, null);
		}

		this.hasUsage = NetworkUtils.isSupportedDevice() && dataUsedForThirtyDays > 0D;
	}

	final void loadSubscriberId() {
		// The daily average covers networkType only and is stored already formatted.
		double dailyAverage = TrackerHelper.getInstance().getDailyAverageUsage(networkType);
		this.subscriberId = SizeFormatter.formatDouble(dailyAverage);
	}

	final void loadDailyUsage() {
		UsageQuery query = new UsageQuery();
		Calendar endDateCal = Calendar.getInstance();
		query.toDate = NetworkMonitorFacade.createCalendar(endDateCal.get(Calendar.YEAR), endDateCal.get(Calendar.MONTH),
				endDateCal.get(Calendar.DAY_OF_MONTH));
		// Covers the last 30 days including today
		Calendar startDateCal = Calendar.getInstance();
		// Calendar is lenient by default, so a negative day rolls back into the previous month. On
		// the 30th this gives the 1st, which makes the range 30 days including today.
		startDateCal.set(Calendar.DAY_OF_MONTH, startDateCal.get(Calendar.DAY_OF_MONTH) - 29);
		query.fromDate = DateTimeUtils.startOfDay(startDateCal);
		query.networkType = networkType;
		query.includeRx = true;
		query.includeTx = true;
		query.usageType = 2;

		TreeMap<Calendar, DataUsage> calendarDataUsageMap;
		try {
			calendarDataUsageMap = NetworkMonitorFacade.getDailyUsageMap(query);
		} catch (Exception e) {
			calendarDataUsageMap = new TreeMap<>();
		}

		LogHelper.log("NETWORK_MONITOR", 1, "FrgDuSummary::listOfHashMaps.size(): " + calendarDataUsageMap.size());
		this.chartEntries = this.buildChartEntries(calendarDataUsageMap);
	}

	final void loadLast7DayUsage() {
		double totalUsageInBytes = 0.0D;
		// Unlike checkDataAvailable, this total leaves out Wi-Fi. On API 23 and above it is summed
		// per supported IMSI.
		if (Build.VERSION.SDK_INT < 23) {
			totalUsageInBytes = TrackerHelper.getInstance().getDataUsageForDays(this.networkType, 7, null);
		} else {
			for (String imsi : NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext())) {
				totalUsageInBytes += TrackerHelper.getInstance().getDataUsageForDays(networkType, 7, imsi);
			}
		}

		// A negative total is clamped to zero before it is formatted.
		totalUsageText = SizeFormatter.formatDouble(totalUsageInBytes < 0 ? 0 : totalUsageInBytes);
	}

	@Override
	public String getAnalyticsName() {
		// The prefix and the resource string are joined with no separator.
		return "Network Monitor" + ResourceUtils.getString(R.string.du_ga_frg_summary);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.vgAppWiseDataBreakup == id) {
			// Opens a BaseActionBarActivity, which is told through EXTRA_FRAGMENT_NAME which
			// fragment to host.
			Intent intent = new Intent(this.getActivity(), BaseActionBarActivity.class);
			intent.putExtra("EXTRA_FRAGMENT_NAME", AppWiseUsageFragment.class.getName());
			this.startActivity(intent);
		}
	}

	private ArrayList<ChartEntry> buildChartEntries(TreeMap<Calendar, DataUsage> treeMap) {
		ArrayList<ChartEntry> chartEntries = new ArrayList<>();
		Set<Calendar> dates = treeMap.keySet();
		LogHelper.log("NETWORK_MONITOR", 1, "dates.size(): " + dates.size());

		// TreeMap keys iterate in ascending Calendar order, so the entries come out in date order.
		for (Calendar date : dates) {
			ChartEntry chartEntry = new ChartEntry();
			// Calendar.MONTH is zero-based, hence the +1. For example, 7 March gives the label
			// "7/3".
			String label = date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1);
			chartEntry.setLabel(label);
			DataUsage dataUsage = treeMap.get(date);
			// Bytes to megabytes
			chartEntry.setValue(dataUsage.getTotal() / 1048576F);
			chartEntry.setFormattedValue(SizeFormatter.formatDouble(dataUsage.getTotal()));
			chartEntries.add(chartEntry);
		}
		return chartEntries;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so broadcasts stop reaching this fragment
		// once its view is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		// Drops the view references so the fragment does not keep the destroyed views alive.
		dailyAverage = null;
		appWiseBreakupLayout = null;
		separatorView = null;
		barChart = null;
		last7DayUsage = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts a load that was cancelled when the fragment last left the foreground.
		if (loadTask != null && loadTask.isCancelled()) {
			loadUsageData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	final void updateUi() {
		LogHelper.log("NETWORK_MONITOR", 1, "FrgDuSummary::updateUi");
		// Restarts the whole load, cancelling any load in progress.
		loadUsageData();
	}
}
