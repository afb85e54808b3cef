/*
 * Loads the summary screen's usage figures on a background thread and pushes each result to its
 * views through progress updates. doInBackground fills the fragment's fields in this order:
 * last-7-day usage, subscriber id, data availability, then chart entries. After each step it
 * publishes a code that onProgressUpdate maps to the views that read that field. On API 23 and
 * above it builds one chart entry per day for the last 30 days, summing the usage of every
 * supported subscriber; below that it calls the fragment's own daily loader. Fields written on the
 * worker thread are read on the UI thread only after the matching publish.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.os.AsyncTask;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.charting.data.ChartEntry;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;
import com.bratavio.sdk.networkmonitor.UsageQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

// send network usage query of last 30 days
class DaywiseUsageLoader extends AsyncTask<Void, Integer, Void> {

    /**
     * Weak handle on the second constructor argument; only onPreExecute reads it.
     */
    private WeakReference<DataUsageSummaryFragment> screenRef;
    /**
     * Strong reference used for every load in doInBackground and every view update.
     */
    final DataUsageSummaryFragment screen;

    public DaywiseUsageLoader (DataUsageSummaryFragment fragment, DataUsageSummaryFragment activity) {
        screen = fragment;
        screenRef = new WeakReference<DataUsageSummaryFragment>(activity);
    }

    @Override
    protected void onPreExecute() {
        if (screenRef.get() == null) {
            return;
        }
    }


    @Override
    protected void onProgressUpdate(Integer... updateType) {
        // Codes come from doInBackground: 2 after the last-7-day usage, 1 after the subscriber id,
        // 3 after the data check, 4 after the per-day chart (API 23+), 5 after the fallback daily
        // load.
        switch (updateType[0]) {
            case 1: {
                if (screen.dailyAverage != null) {
                    screen.dailyAverage.setText(screen.subscriberId);
                }
                break;
            }
            case 2: {
                if (screen.last7DayUsage != null) {
                    screen.last7DayUsage.setText(screen.totalUsageText);
                }
                break;
            }
            case 3: {
                // The breakup layout and separator are shown or hidden together, based on the flag
                // set by checkDataAvailable.
                if (screen.hasUsage) {
                    if (screen.appWiseBreakupLayout != null) {
                        screen.appWiseBreakupLayout.setVisibility(View.VISIBLE);
                    }
                    if (screen.separatorView != null) {
                        screen.separatorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (screen.appWiseBreakupLayout != null) {
                        screen.appWiseBreakupLayout.setVisibility(View.GONE);
                    }
                    if (screen.separatorView != null) {
                        screen.separatorView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 4: {
                if (screen.barChart != null) {
                    screen.barChart.setChartData(screen.chartEntries);
                    // Starts the chart at its last entry, the most recent day; the per-day loop
                    // always adds at least one entry, so the index is never negative here.
                    screen.barChart.setStartPosition(screen.chartEntries.size() - 1);
                    screen.barChart.invalidate();
                }
                break;
            }
            case 5: {
                if (screen.barChart != null) {
                    screen.barChart.setChartData(screen.chartEntries);
                    screen.barChart.setStartPosition(screen.chartEntries.size() - 1);
                    screen.barChart.invalidate();
                }
                break;
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        screen.loadLast7DayUsage();
        publishProgress(2);

        screen.loadSubscriberId();
        publishProgress(1);
        screen.checkDataAvailable();
        publishProgress(3);

        int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        // The per-day query path runs only from API 23; older versions take the else branch.
        if ( sdkVersion >= 23) {

            screen.chartEntries = new ArrayList<>();
            UsageQuery usageQuery = new UsageQuery();
            usageQuery.toDate = Calendar.getInstance();

            // toDate is rebuilt from today's year, month and day alone, so the current time of day
            // is dropped.
            usageQuery.toDate = NetworkMonitorFacade.createCalendar(usageQuery.toDate.get(Calendar.YEAR),
                    usageQuery.toDate.get(Calendar.MONTH),
                    usageQuery.toDate.get(Calendar.DAY_OF_MONTH));


            usageQuery.fromDate = Calendar.getInstance();
            int _30_DAYS_AGO = 29;
            // Going back 29 days gives a window of 30 calendar days including today; on the 30th,
            // for example, the first day is the 1st. Calendar's default lenient mode turns a zero
            // or negative day into a date in the previous month.
            usageQuery.fromDate.set(Calendar.DAY_OF_MONTH, usageQuery.fromDate.get(Calendar.DAY_OF_MONTH) - _30_DAYS_AGO);
            usageQuery.fromDate = DateTimeUtils.startOfDay(usageQuery.fromDate);

            // Stop threshold for the loop: a day is charted while its start is at or before this
            // time.
            long toTime = usageQuery.toDate.getTimeInMillis();

            usageQuery.networkType = screen.networkType;
            usageQuery.includeRx = true;
            usageQuery.includeTx = true;
            usageQuery.usageType = 2;
            Calendar dayWiseTotalUsageStart = Calendar.getInstance();
            Calendar dayWiseTotalUsageEnd = Calendar.getInstance();
            Calendar usageDay = Calendar.getInstance();
            // Start and end form a one-day window [start, start + 1 day) that slides forward
            // together; usageDay carries the label date for the current window.
            dayWiseTotalUsageStart.setTimeInMillis(usageQuery.fromDate.getTimeInMillis());
            dayWiseTotalUsageStart = DateTimeUtils.startOfDay(dayWiseTotalUsageStart);
            dayWiseTotalUsageEnd.setTimeInMillis(dayWiseTotalUsageStart.getTimeInMillis());
            dayWiseTotalUsageEnd.add(Calendar.DAY_OF_MONTH, 1);
            usageDay.setTimeInMillis(dayWiseTotalUsageStart.getTimeInMillis());

            ArrayList<String> subscriberIdList = NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext());
            LogHelper.log("NETWORK_MONITOR", 1, "getDaywiseUsage::for network type " + screen.networkType);

            boolean isLastDay = false;
            // Each pass charts one day, and isLastDay is set at the end of a pass. So at least one
            // entry is always added, and publish 4 happens at the top of the following pass.
            while (true) {
                if (isLastDay) {
                    publishProgress(4);
                    return null;
                }

                //sum the usage from all subscribers in the device
                usageQuery.fromDate = dayWiseTotalUsageStart;
                // The query holds the same Calendar objects that are advanced below, so it is
                // pointed at them again on each pass.
                usageQuery.toDate = dayWiseTotalUsageEnd;
                DataUsage todaysUsage = new DataUsage();
                // With an empty subscriber list, every day gets an entry of zero.
                for (String subId : subscriberIdList) {
                    usageQuery.subscriberId = subId;
                    DataUsage usage = null;
                    // A failed or null query counts as zero bytes for that subscriber, and the
                    // loop goes on to the next one.
                    try {
                        usage = NetworkMonitorFacade.getTotalUsage(usageQuery);
                    } catch (Exception e) {
                    }
                    if (usage == null) {
                        usage = new DataUsage();
                    }
                    todaysUsage.rxBytes += usage.rxBytes;
                    todaysUsage.txBytes += usage.txBytes;
                }

                int labelDay = usageDay.get(Calendar.DATE);
                int labelMonth = usageDay.get(Calendar.MONTH);
                int year = usageDay.get(Calendar.YEAR);
                ChartEntry entry = new ChartEntry();
                // Calendar months start at zero, so 1 is added: 5 March gives the label 5/3.
                entry.setLabel(labelDay + "/" + (labelMonth + 1));
                // The bar value is in units of 1024*1024 bytes, so 3,145,728 bytes gives 3.0. The
                // formatted text is built from the raw byte total.
                entry.setValue(todaysUsage.getTotal() / (1024 * 1024.0f));

                entry.setFormattedValue(SizeFormatter.formatDouble(todaysUsage.getTotal()));
                screen.chartEntries.add(entry);
                dayWiseTotalUsageStart.add(Calendar.DATE, 1);
                // Once the next day's start passes toTime, this entry was the last one.
                if (dayWiseTotalUsageStart.getTimeInMillis() > toTime) {
                    isLastDay = true;
                }
                // A fresh Calendar for the next pass's label, taken from the advanced start.
                usageDay = Calendar.getInstance();
                usageDay.setTimeInMillis(dayWiseTotalUsageStart.getTimeInMillis());
                dayWiseTotalUsageEnd.add(Calendar.DATE, 1);
            }
        } else {
            //below API 23, fall back to the screen's daily usage
            screen.loadDailyUsage();
            publishProgress(5);

            return null;
        }
    }

    @Override
    protected void onPostExecute(Void param) {
        return;
    }
}
