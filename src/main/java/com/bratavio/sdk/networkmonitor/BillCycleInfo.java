/*
 * Computes the date range of the billing cycle that contains today, given the day of the month the
 * cycle starts. Month fields use Calendar's zero-based months.
 */
package com.bratavio.sdk.networkmonitor;

import java.util.Calendar;

import com.bratavio.lib.logging.LogHelper;

public class BillCycleInfo {
	public int endDay;
	public int endMonth;
	public int endYear;
	public int startDay;
	public int startMonth;
	public int startYear;

	/**
	 * The defaults are 1 January 1970 for both ends; month 0 is January.
	 */
	public BillCycleInfo() {
		this.startDay = 1;
		this.startMonth = 0;
		this.startYear = 1970;
		this.endDay = 1;
		this.endMonth = 0;
		this.endYear = 1970;
	}

	public String toString() {
		return "BillCycleInfo{startDay=" + this.startDay + ", startMonth=" + this.startMonth + ", startYear=" + this.startYear
				+ ", endDay=" + this.endDay + ", endMonth=" + this.endMonth + ", endYear=" + this.endYear + "}";
	}

	/**
	 * Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. The end date is the start date
	 * plus the length in days of the start month, minus one.
	 */
	public static BillCycleInfo getBillCycle(int startDay) {
		LogHelper.log("NETWORK_MONITOR_SDK", 1, ": getBillCycle() billCycleStartDate is :  " + startDay);
		BillCycleInfo billCycleInfo = new BillCycleInfo();
		Calendar calendar = Calendar.getInstance();
		int monthStart;
		int yearStart;
		int monthEnd;
		int yearEnd;
		int endDay;
		// The cycle began this month. Example: today 20 March, startDay 15, March has 31 days, so
		// the cycle runs 15 March to 15 + 30 days, which is 14 April.
		if (startDay <= calendar.get(5)) {
			LogHelper.log("NETWORK_MONITOR_SDK", 1, ": getBillCycle() billCycleStartDate <= currentDay");
			monthStart = calendar.get(2);
			yearStart = calendar.get(1);
			// The length is read before the day is moved, so it is the length of the current
			// month.
			int monthLength = calendar.getActualMaximum(5);
			calendar.set(5, startDay);
			calendar.add(5, monthLength - 1);
			endDay = calendar.get(5);
			monthEnd = calendar.get(2);
			yearEnd = calendar.get(1);
		} else {
			LogHelper.log("NETWORK_MONITOR_SDK", 1, ": getBillCycle() billCycleStartDate > currentDay");
			// The cycle began last month. The start day is clamped to that month's length.
			// Example: today 10 March in a year whose February has 28 days, startDay 31. The start
			// clamps to 28 February, and adding 27 days gives an end of 27 March.
			calendar.add(2, -1);
			int lastMonthActualMaxDay = calendar.getActualMaximum(5);
			if (startDay > lastMonthActualMaxDay) {
				startDay = lastMonthActualMaxDay;
			}
			monthStart = calendar.get(2);
			yearStart = calendar.get(1);
			calendar.set(5, startDay);
			calendar.add(5, lastMonthActualMaxDay - 1);
			endDay = calendar.get(5);
			monthEnd = calendar.get(2);
			yearEnd = calendar.get(1);
		}
		billCycleInfo.startDay = startDay;
		billCycleInfo.startMonth = monthStart;
		billCycleInfo.startYear = yearStart;
		billCycleInfo.endDay = endDay;
		billCycleInfo.endMonth = monthEnd;
		billCycleInfo.endYear = yearEnd;
		LogHelper.log("NETWORK_MONITOR_SDK", 1,
				": getBillCycle() startDay = " + startDay + ", startMonth = " + monthStart + ", startYear = " + yearStart
						+ ", endDay = " + endDay + ", endMonth = " + monthEnd + ", endYear = " + yearEnd);
		return billCycleInfo;
	}
}
