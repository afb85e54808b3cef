/*
 * Stores scan schedules and per-schedule string lists in the shared database from
 * ScanDbController, which must be opened first. Schedules go to ScanSchedules and lists go to
 * ScheduleScanData as one row per string, both keyed by uuid. Every method catches and logs its
 * own exceptions and returns -1 or null instead, so a database that was never opened also shows up
 * as those values.
 */
package com.bratavio.platform.scan.report2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.utils.AlarmConfig;

import java.util.ArrayList;

public class ScheduleScanDb
{
	public static long addSchedule3(ScanSchedule schedule)
	{
		LogHelper.log("SCANNER", 3, "ScheduleScanDb: addSchedule()");
		// Stays -1 for a null schedule or a failed insert; otherwise it holds the value insert
		// returns.
		long scheduleInsertResult = -1L;
		if (schedule != null) 
		{
			try 
			{
				ContentValues scheduleInfo = new ContentValues();
				scheduleInfo.put("uuid", schedule.getId());
				scheduleInfo.put("frequency", Integer.valueOf(schedule.getType()));
				scheduleInfo.put("scanType", Integer.valueOf(schedule.getScanType()));
				// The active flag is stored as 1 or 0; the weekday goes in the date column and the
				// day of the month in day.
				scheduleInfo.put("state", schedule.isActive() ? 1 : 0);
				scheduleInfo.put("date",  Integer.valueOf(schedule.getWeekDay()));
				scheduleInfo.put("hourOfDay", Integer.valueOf(schedule.getHour()));
				scheduleInfo.put("minute", Integer.valueOf(schedule.getMinute()));
				scheduleInfo.put("day", schedule.getMonthDay());
				
				scheduleInsertResult = ScanDbController.getDatabase().insert("ScanSchedules", scheduleInfo);
				LogHelper.log("SCANNER", 1, "ScheduleScanDb: addSchedule() : scheduleInsertResult: " + scheduleInsertResult);
			}
			catch (Exception e)
			{
				LogHelper.logException("SCANNER", 5, "ScheduleScanDb: addSchedule() : ", e);
			}
		}
		return scheduleInsertResult;
	}
	
	public static int removeSchedule3(AlarmConfig schedule)
	{
		LogHelper.log("SCANNER", 3, "ScheduleScanDb: removeSchedule() : " + schedule);
		// -1 marks a null argument or a failure. Any other value is what delete returns for the
		// rows whose uuid equals the id, and all such rows are removed.
		int scheduleRemoveCount = -1;
		try
		{
			if (schedule != null) 
			{
				scheduleRemoveCount = ScanDbController.getDatabase().delete("ScanSchedules", "uuid=?", new String[]{schedule.getId()});
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 3, "ScheduleScanDb: removeSchedule() : ", e);
		}
		return scheduleRemoveCount;
	}
	
	public static Cursor getAllSchedules2() 
	{
		LogHelper.log("SCANNER", 3, "ScheduleScanDb: getAllSchedules()");
		Cursor allSchedules = null;
		try
		{
			// Returns every column of every row; the caller owns the cursor and must close it, and
			// gets null if the query throws.
			allSchedules = ScanDbController.getDatabase().query(false, "ScanSchedules", null, null, null, null, null, null, null);
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "ScheduleScanDb: getAllSchedules()", e);
		}
		return allSchedules;
	}

	public static void addScheduleData2(String scheduleKey, ArrayList<String> scheduleData)
	{
		LogHelper.log("SCANNER", 3, "ScheduleScanDb: addScheduleData()");
		if (StringUtils.isBlank(scheduleKey)) { return; }
		if (scheduleData == null) { return; }
		
		// One ContentValues is reused: uuid is set once and data is overwritten per item, so key k
		// with the list [a, b] yields rows (k, a) and (k, b). A failed insert is logged and the
		// loop goes on, leaving the other rows written; an empty list writes nothing.
		ContentValues scheduleDataContentValue = new ContentValues();
		scheduleDataContentValue.put("uuid", scheduleKey);
		for (String value : scheduleData)
		{
			try
			{
				scheduleDataContentValue.put("data", value);
				ScanDbController.getDatabase().insert("ScheduleScanData", scheduleDataContentValue);
			}
			catch (Exception e)
			{
				LogHelper.logException("SCANNER", 5, "ScheduleScanDb: addScheduleData()", e);
			}
		}
	}

	public static Cursor getData2(String scheduleKey)
	{
		LogHelper.log("SCANNER", 3, "ScheduleScanDb: getData()");
		if (StringUtils.isBlank(scheduleKey)) { return null; }
		Cursor appData = null;

		String[] tableFields = new String[] {"data"};
		String[] searchArguments = new String[] {scheduleKey};
		try
		{
			// Only the data column is read, for rows of this key; the caller closes the cursor.
			appData = ScanDbController.getDatabase().query(false, "ScheduleScanData", tableFields , "uuid=?", searchArguments, null, null, null, null);
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "ScheduleScanDb: getData()", e);
		}
		return appData;
	}

	public static long removeData2(String scheduleKey)
	{
		LogHelper.log("SCANNER", 3, "ScheduleScanDb: removeData()");
		if (StringUtils.isBlank(scheduleKey)) { return -1; }
		long removedEntries = -1;

		String[] searchArguments = new String[] {scheduleKey};
		try
		{
			// Removes the whole list for the key; ScanSchedules rows are left in place.
			removedEntries = ScanDbController.getDatabase().delete("ScheduleScanData", "uuid=?", searchArguments);
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "ScheduleScanDb: removeData()", e);
		}
		return removedEntries;
	}
}
