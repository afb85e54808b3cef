/*
 * Writes threat reports into the VirusProtectionReports table of the database returned by
 * ScanDbController. Callers get the shared instance from getInstance, then add a report, add one
 * and keep its returned id, or rewrite an existing row by that id. Each write builds a
 * ContentValues set from a ThreatItem and appends the version fields from ScanValues. Any
 * exception raised by the database call is logged and swallowed.
 */
package com.bratavio.platform.scan.report2;

import android.content.ContentValues;

import com.bratavio.java.download.DownloadRecord;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.malware.config.ThreatItem;

public class VirusProtectionReportDatabase
{
	private static final String[] columnNames = { "eventId", "timestamp", "version", "virusDatabase", "type", "virus", "location", "action", "eventSource" };
	/**
	 * Created once when the class loads; getInstance returns this object.
	 */
	private static final VirusProtectionReportDatabase instance = new VirusProtectionReportDatabase();

	public VirusProtectionReportDatabase()
	{
		LogHelper.log("SCANNER", 3, "VirusProtectionReportDatabase: VirusProtectionReportDatabase()");
	}

	public static final VirusProtectionReportDatabase getInstance()
	{
		return instance;
	}

	public void add2(DownloadRecord value)
	{
		LogHelper.log("SCANNER", 3, "VirusProtectionReportDatabase: add()");

		// The cast sits outside the try block, so a record that is not a ThreatItem throws
		// ClassCastException to the caller instead of being logged.
		ThreatItem tmpThreat = (ThreatItem) value;

		ContentValues values = new ContentValues();
		values.put("timestamp",  Long.valueOf(tmpThreat.getTimestamp()));
		values.put("type",       Integer.valueOf(tmpThreat.getType()));
		values.put("virus",      tmpThreat.getName());
		values.put("location",   tmpThreat.getPath());
		values.put("action",     Integer.valueOf(tmpThreat.getSeverity()));
		// Only this method stores eventSource; addWithId2 and update2 leave it out of their value
		// sets.
		values.put("eventSource",Integer.valueOf(tmpThreat.getEventSource()));

		ScanValues.addVersionFields(values);

		try
		{
			long result = ScanDbController.getDatabase().insert("VirusProtectionReports", values);
			LogHelper.log("SCANNER", 1, "VirusProtectionReportDatabase: add() : insertResult: " + (int) result);
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "VirusProtectionReportDatabase: add()", e);
		}
	}

	public int addWithId2(DownloadRecord value)
	{
		LogHelper.log("SCANNER", 3, "VirusProtectionReportDatabase: addWithId()");

		ThreatItem tmpThreat = (ThreatItem) value;

		ContentValues values = new ContentValues();
		values.put("timestamp",  Long.valueOf(tmpThreat.getTimestamp()));
		values.put("type",       Integer.valueOf(tmpThreat.getType()));
		values.put("virus",      tmpThreat.getName());
		values.put("location",   tmpThreat.getPath());
		values.put("action",     Integer.valueOf(tmpThreat.getSeverity()));

		ScanValues.addVersionFields(values);

		int id;
		try
		{
			long result = ScanDbController.getDatabase().insert("VirusProtectionReports", values);
			// The insert result is narrowed to int and returned to the caller as the report id; if
			// the insert throws, -1 is returned instead.
			id = (int) result;
			LogHelper.log("SCANNER", 1, "VirusProtectionReportDatabase: addWithId() : " + id);
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "VirusProtectionReportDatabase: addWithId()", e);
			id = -1;
		}

		return id;
	}

	public void update2(int id, DownloadRecord value)
	{
		LogHelper.log("SCANNER", 3, "VirusProtectionReportDatabase: update() : id: " + id);

		ThreatItem tmpThreat = (ThreatItem) value;

		ContentValues values = new ContentValues();
		values.put("timestamp",  Long.valueOf(tmpThreat.getTimestamp()));
		values.put("type",       Integer.valueOf(tmpThreat.getType()));
		values.put("virus",      tmpThreat.getName());
		values.put("location",   tmpThreat.getPath());
		values.put("action",     Integer.valueOf(tmpThreat.getSeverity()));

		ScanValues.addVersionFields(values);

		try
		{
			// The row is matched by its eventId, so id 42 gives the clause eventId=42; eventSource
			// is not in the set, so that column keeps its stored value.
			long updateResult = ScanDbController.getDatabase().update(
					"VirusProtectionReports", values, "eventId=" + id);
			LogHelper.log("SCANNER", 1, "VirusProtectionReportDatabase: update() : updateResult: " + updateResult);
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "VirusProtectionReportDatabase: update()", e);
		}
	}

	public void updateOldReports()
	{
		LogHelper.log("SCANNER", 3, "VirusProtectionReportDatabase: updateOldReports()");

		ContentValues values = new ContentValues();
		values.put("action",  Integer.valueOf(1));

		try
		{
			// Moves every row with type 3 and action 3 to action 1 in a single statement; rows
			// with any other type or action are untouched.
			ScanDbController.getDatabase().update("VirusProtectionReports", values, "type=3 AND action=3");
		}
		catch (Exception e)
		{
			LogHelper.logException("SCANNER", 5, "VirusProtectionReportDatabase: updateOldReports()", e);
		}
	}
}
