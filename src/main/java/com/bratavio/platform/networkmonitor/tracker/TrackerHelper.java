/*
 * Tracks device data usage for a network monitor: it switches tracking on and off, tears down
 * cards, plans and stored settings when tracking is disabled or the product is deactivated, and
 * turns usage totals from NetworkMonitorFacade into totals, daily averages, percentages and plan
 * start offsets. Each usage method builds a UsageQuery whose end is a date-only Calendar for a
 * target day from createCalendar and whose start is the start of an earlier day, then reads totals
 * from the facade. Most facade failures fall back to an empty DataUsage or a default time, so they
 * yield zero instead of propagating. Below Android M, queries carry no subscriber id, while M and
 * later query per subscriber id. The lazily built singleton keeps no fields besides itself; the
 * enabled flag lives in TrackerPreferences.
 */
package com.bratavio.platform.networkmonitor.tracker;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.size.NumberRounder;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;
import com.bratavio.sdk.networkmonitor.UsageQuery;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TrackerHelper {
  private static TrackerHelper instance;

  /**
   * Builds the instance on first call; after resetInstance the next call creates a new one.
   */
  public static TrackerHelper getInstance() {
    if (instance == null) {
      instance = new TrackerHelper();
    }
    return instance;
  }

  private TrackerHelper() {
  }

  public static void resetInstance() {
    instance = null;
  }

  /**
   * Sets the stored flag and also asks ApplicationManager to turn on feature 13, whereas
   * onTrackerEnable only writes the flag.
   */
  public void enableTracker() {
    LogHelper.log("NETWORK_MONITOR", 3, "TrackerHelper::enableTracker.");
    TrackerPreferences.getInstance().setTrackerEnabled(true);
    ApplicationManager.getInstance().enableFeature(13);
  }

  public void disableTracker() {
    LogHelper.log("NETWORK_MONITOR", 3, "TrackerHelper::disableTracker.");
    TrackerPreferences.getInstance().setTrackerEnabled(false);
    ApplicationManager.getInstance().disableFeature(13);
  }

  public void onTrackerEnable() {
    LogHelper.log("NETWORK_MONITOR", 3, "TrackerHelper::onTrackerEnable.");
    TrackerPreferences.getInstance().setTrackerEnabled(true);
  }

  /**
   * Removes both kinds of dashboard card, resets the mobile day state and the facade, then
   * restores default prefs, clears the flag and drops every plan.
   */
  public void onTrackerDisable() {
    LogHelper.log("NETWORK_MONITOR", 3, "TrackerHelper::onTrackerDisable.");

    NetworkMonitorHelper.removeDataUsageDashboardCard();
    NetworkMonitorHelper.removeDashboardCards();

    DataPlanHelper.getInstance().resetOnDayChange("NETWORK_MOBILE");

    // A failing facade reset is swallowed so the default prefs, flag and plan cleanup below still
    // run.
    try {
      NetworkMonitorFacade.reset();
    } catch (Exception ignored) {
    }

    NetworkMonitorHelper.saveDefaultPrefs();
    TrackerPreferences.getInstance().setTrackerEnabled(false);
    DataPlanHelper.getInstance().clearAllPlans();
  }

  /**
   * Returns combined received and sent usage up to today's date; a failing query counts as zero.
   */
  public long getTotalDataUsage(String networkType) {
    long dataUsed = 0;
    DataUsage dataUsage;
    UsageQuery query = new UsageQuery();
    query.networkType = networkType;
    query.includeRx = true;
    query.includeTx = true;

    query.toDate = Calendar.getInstance();
    query.toDate = NetworkMonitorFacade.createCalendar(query.toDate.get(Calendar.YEAR),
        query.toDate.get(Calendar.MONTH), query.toDate.get(Calendar.DAY_OF_MONTH));

    /* before M: usage with no start date; from M on: the last 30 days summed over all supported subscribers */
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
      // With no start date, the query covers all recorded usage up to today.
      query.fromDate = null;
      try {
        dataUsage = NetworkMonitorFacade.getTotalUsage(query);
      } catch (Exception e) {
        dataUsage = new DataUsage();
      }
      dataUsed = dataUsage.getTotal();
      LogHelper.log("NETWORK_MONITOR", 1, "getTotalDataUsageTillDate::dataUsed: " + dataUsed);

    } else {
      query.fromDate = Calendar.getInstance();
      // Going back 29 days and including today gives a 30-day window, so on the 31st the window
      // starts at 00:00 on the 2nd.
      query.fromDate.add(Calendar.DATE, -29);
      query.fromDate = DateTimeUtils.startOfDay(query.fromDate);

      // Usage is summed over every supported subscriber id; an empty list returns 0.
      List<String> imsiList = NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext());
      for (String elem : imsiList) {
        query.subscriberId = elem;
        try {
          dataUsage = NetworkMonitorFacade.getTotalUsage(query);
        } catch (Exception e) {
          dataUsage = new DataUsage();
        }
        dataUsed += dataUsage.getTotal();
      }
    }
    return dataUsed;
  }

  /**
   * Schedules the promo alarm for every card count below 3 except -1, so a count of 2 schedules
   * and 3 does not.
   */
  public void handleActivationRetry() {
    int areCardsActivated = NetworkMonitorHelper.getSimDataPlanCardCount();
    if (-1 != areCardsActivated && areCardsActivated < 3) {
      NetworkMonitorHelper.schedulePromoCardAlarm();
    }
  }

  /**
   * Adds the card, bumps the stored count by one, zeroes the promo trigger time, then lets
   * handleActivationRetry decide whether to schedule again, so going from 2 to 3 stops further
   * alarms.
   */
  public void recordActivationAttempt() {
    NetworkMonitorHelper.addDataLimitDashboardCard();
    NetworkMonitorHelper.setSimDataPlanCardCount(NetworkMonitorHelper.getSimDataPlanCardCount() + 1);
    SecurePrefs.putLong2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
        DataUsageConstants.promoCardTriggerTimeKey, 0L);

    handleActivationRetry();
  }

  /**
   * Divides the total from getTotalDataUsage by the day count from a start date to now. On M and
   * later, the start comes from the primary subscriber's daily history, while the total spans all
   * supported subscribers.
   */
  public double getDailyAverageUsage(String networkType) {
    final int daysTill = 7;
    Calendar startDate = null;
    Calendar noUsageStartDate;
    double average = 0;
    DataUsage dataUsage;

    double dataUsedTillDate = getTotalDataUsage(networkType);
    LogHelper.log("NETWORK_MONITOR", 1,
        "TrackerHelper::getDailyAverageUsage:dataUsedTill " + dataUsedTillDate);

    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
      try {
        // Below M the start date comes from the facade; if that fails or returns null, the
        // facade's current time is used, or the device time if that also fails.
        startDate = NetworkMonitorFacade.parseDate(networkType);
      } catch (Exception ignored) {

      }

      if (null == startDate) {
        startDate = Calendar.getInstance();
        try {
          startDate.setTimeInMillis(NetworkMonitorFacade.getNowMillis());
        } catch (Exception ignored) {
        }
      }
    } else {

      UsageQuery query = new UsageQuery();
      query.toDate = Calendar.getInstance();
      query.toDate = NetworkMonitorFacade.createCalendar(query.toDate.get(Calendar.YEAR),
          query.toDate.get(Calendar.MONTH), query.toDate.get(Calendar.DATE));

      noUsageStartDate = Calendar.getInstance();
      // Calendar is lenient, so a negative day rolls back into the previous month: on 5 March in a
      // non-leap year this becomes 4 February.
      noUsageStartDate.set(Calendar.DATE,
          noUsageStartDate.get(Calendar.DATE) - 29);
      query.fromDate = DateTimeUtils.startOfDay(noUsageStartDate);
      query.networkType = networkType;
      query.includeRx = true;
      query.includeTx = true;
      query.subscriberId = NetworkMonitorHelper.getPrimaryImsi();
      // The query targets the primary subscriber only and asks for daily entries, keyed by day in
      // the returned TreeMap.
      query.usageType = 2;

      TreeMap<Calendar, DataUsage> networkHistory;
      try {
        networkHistory = NetworkMonitorFacade.getDailyUsageMap(query);
      } catch (Exception e) {
        networkHistory = new TreeMap<Calendar, DataUsage>();
      }
      if (!networkHistory.isEmpty()) {
        // the first day with any usage becomes the start date
        for (Calendar calendar : networkHistory.keySet()) {
          dataUsage = networkHistory.get(calendar);
          if (dataUsage.getTotal() > 0) {
            startDate = calendar;
            break;
          }
        }
        // If every day in the map shows zero usage, the full 30-day window start is used.
        if (null == startDate) {
          startDate = noUsageStartDate;
        }
      } else {
        // An empty history falls back to a start seven days ago.
        startDate = Calendar.getInstance();
        startDate.add(Calendar.DATE, -(daysTill));
      }
    }

    Calendar endDate = Calendar.getInstance();
    long numberOfDays =
        DateTimeUtils.daysBetweenCalendars(startDate, endDate, 
            true, true);
    LogHelper.log("NETWORK_MONITOR", 1, "TrackerHelper::getDailyAverageUsage:numberOfDays " + numberOfDays);

    // A zero or negative day count returns 0 instead of dividing; otherwise 700 units over 7 days
    // gives 100.
    if (numberOfDays <= 0) {
      average = 0;
    } else {
      average = NumberRounder.safeDivide(dataUsedTillDate, numberOfDays);
      LogHelper.log("NETWORK_MONITOR", 1, "TrackerHelper::getDailyAverageUsage:average " + average);
    }

    return average;
  }

  /**
   * Splits today's usage into mobile and Wi-Fi shares, returned as whole-number strings under the
   * two network keys.
   */
  public HashMap<String, String> getUsagePercentages() {
    long totalDataUsedMB = 0;
    double wifiPercentUsage = 0, mobilePercentUsage = 0;
    Calendar now = Calendar.getInstance();

    try {
      // Today's start comes from the facade's clock when available; on failure the device time
      // stays in use.
      now.setTimeInMillis(NetworkMonitorFacade.getNowMillis());
    } catch (Exception ignored) {
    }

    UsageQuery query = new UsageQuery();
    query.networkType = "NETWORK_MOBILE";
    query.fromDate = DateTimeUtils.startOfDay(now);
    Calendar today = Calendar.getInstance();
    query.toDate = NetworkMonitorFacade.createCalendar(today.get(Calendar.YEAR),
        today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

    DataUsage dataUsageTillDate;
    query.includeRx = true;
    query.includeTx = true;
    try {
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
        dataUsageTillDate = NetworkMonitorFacade.getTotalUsage(query);
      } else {
        DataUsage tempDataUsage = null;
        dataUsageTillDate = new DataUsage();
        List<String> imsiList = NetworkMonitorHelper.getSupportedImsiList(ApplicationManager.getAppContext());
        for (String elem : imsiList) {
          query.subscriberId = elem;
          tempDataUsage = NetworkMonitorFacade.getTotalUsage(query);
          dataUsageTillDate.rxBytes += tempDataUsage.rxBytes;
          dataUsageTillDate.txBytes += tempDataUsage.txBytes;
        }
      }
    } catch (Exception e) {
      // Any failure in the subscriber loop discards the partial sum, so mobile usage counts as
      // zero.
      dataUsageTillDate = new DataUsage();
    }

    query.networkType = "NETWORK_WIFI";
    // The subscriber id is cleared so the Wi-Fi query is not tied to the last mobile subscriber.
    query.subscriberId = null;
    DataUsage wifiDataUsage;
    try {
      wifiDataUsage = NetworkMonitorFacade.getTotalUsage(query);
    } catch (Exception e) {
      wifiDataUsage = new DataUsage();
    }

    long mobileDataUsage = dataUsageTillDate.getTotal();
    long wifiDataUsage1 = wifiDataUsage.getTotal();

    totalDataUsedMB = mobileDataUsage + wifiDataUsage1;

    // When both totals are zero, both shares stay 0 rather than dividing by zero.
    if (totalDataUsedMB > 0) {
      mobilePercentUsage = mobileDataUsage * 100.0 / totalDataUsedMB;
      wifiPercentUsage = wifiDataUsage1 * 100.0 / totalDataUsedMB;
    }

    // Flooring mobile and ceiling Wi-Fi keeps fractional splits summing to 100: 1 and 2 units give
    // 33.3 and 66.7, shown as 33 and 67.
    mobilePercentUsage = Math.floor(mobilePercentUsage);
    wifiPercentUsage = Math.ceil(wifiPercentUsage);
    HashMap<String, String> percentageData = new HashMap<String, String>();
    percentageData.put("NETWORK_MOBILE",
        String.valueOf((int) mobilePercentUsage));
    percentageData.put("NETWORK_WIFI",
        String.valueOf((int) wifiPercentUsage));
    return percentageData;
  }

  /**
   * Covers the last days calendar days including today: days = 1 starts at today's 00:00, days = 7
   * six days earlier.
   */
  public double getDataUsageForDays(String networkType, int days, String subscriberId) {
    UsageQuery query = new UsageQuery();
    query.networkType = networkType;
    Calendar now;
    now = Calendar.getInstance();

    int year = now.get(Calendar.YEAR);
    int month = now.get(Calendar.MONTH);
    int day = now.get(Calendar.DAY_OF_MONTH);
    query.toDate = NetworkMonitorFacade.createCalendar(year, month, day);

    now.set(Calendar.DATE, now.get(Calendar.DATE) - (days - 1));
    query.fromDate = (DateTimeUtils.startOfDay(now));
    query.includeRx = true;
    query.includeTx = true;
    query.subscriberId = subscriberId;
    DataUsage dataUsageTillDate;
    try {
      dataUsageTillDate = NetworkMonitorFacade.getTotalUsage(query);
    } catch (Exception e) {
      dataUsageTillDate = new DataUsage();
    }
    return dataUsageTillDate.getTotal();
  }

  /**
   * On M and later, true when the subscriber's mobile usage from the plan start through today is
   * positive. Below M, true when the plan starts at or after the facade's current time. False if
   * that time can't be read.
   */
  public boolean isStartOffsetAvailable(Calendar planStartDate, String subscriberId) {
    boolean isAdditionalInforamtionAvailable = false;

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      if (getStartOffset("NETWORK_MOBILE", planStartDate,
          Calendar.getInstance(), subscriberId) > 0) {
        isAdditionalInforamtionAvailable = true;
      }
    } else {

      long inMillis;
      try {
        inMillis = NetworkMonitorFacade.getNowMillis();
      } catch (Exception e) {
        return isAdditionalInforamtionAvailable;
      }

      Calendar trackerActivationDate = Calendar.getInstance();
      trackerActivationDate.setTimeInMillis(inMillis);

      if ((planStartDate.compareTo(trackerActivationDate)) >= 0) {
        isAdditionalInforamtionAvailable = true;
      }
      LogHelper.log("NETWORK_MONITOR", 1,
          "isStartOffsetAvailable: " + isAdditionalInforamtionAvailable + ", trackerActivationDate: "
              + trackerActivationDate.toString()
              + ", planStartDate: " + planStartDate.toString());

    }

    return isAdditionalInforamtionAvailable;
  }

  /**
   * Returns usage from the start of the plan start day through the end date's day for one
   * subscriber; if the start is after the end, no query runs and 0 is returned.
   */
  public long getStartOffset(String networkType, Calendar planStartDate, Calendar planEndDate,
      String subscriberId) {
    long startOffset = 0;

    if (planStartDate.compareTo(planEndDate) <= 0) {

      UsageQuery query = new UsageQuery();
      query.networkType = networkType;
      query.fromDate = DateTimeUtils.startOfDay(planStartDate);

      query.toDate = NetworkMonitorFacade.createCalendar(planEndDate.get(Calendar.YEAR),
          planEndDate.get(Calendar.MONTH), planEndDate.get(Calendar.DAY_OF_MONTH));

      query.includeRx = true;
      query.includeTx = true;
      query.subscriberId = subscriberId;
      DataUsage dataUsage;
      try {
        dataUsage = NetworkMonitorFacade.getTotalUsage(query);
      } catch (Exception e) {
        dataUsage = new DataUsage();
      }
      startOffset = dataUsage.getTotal();

      // A negative total from the facade is clamped to 0 so callers never get a negative offset.
      if (startOffset < 0) {
        startOffset = 0;
      }

    }
    LogHelper.log("NETWORK_MONITOR", 1, "startOffset: " + startOffset);
    return startOffset;
  }

  /**
   * Schedules the promo alarm without the card-count check that handleActivationRetry applies.
   */
  public void handleLicenseOneTimeEvent() {
    LogHelper.log("NETWORK_MONITOR", 3,
        "In handleLicenseOneTimeEvent.");
    
    NetworkMonitorHelper.schedulePromoCardAlarm();
  }

  /**
   * Restores default prefs, then clears the whole secure store that also holds the promo trigger
   * time, then removes all plans; unlike onTrackerDisable it leaves cards and the tracker flag
   * alone.
   */
  public void onProductDeactivation() {
    LogHelper.log("NETWORK_MONITOR", 3, "TrackerHelper::onProductDeactivation.");
    NetworkMonitorHelper.saveDefaultPrefs();
    SecurePrefs.clear2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor");
    DataPlanHelper.getInstance().clearAllPlans();

  }
}
