/*
 * Persists malware scan results in two tables through the database returned by ScanDbController:
 * ScanEvents holds one row per threat record and ScanTypes holds one summary row per scan.
 * addScanEvent2 first tries updateScanEvent2 against a matching row and inserts only when that
 * reports no update, so the update helper decides between overwriting and appending. Both inserts
 * and the event update stamp the row with the app version and virus database date through
 * ScanValues.addVersionFields. The readers rebuild ThreatRecord and ScanConfig objects from cursor
 * columns. Failures inside the database calls are logged and swallowed, and the method returns
 * null, false or -1 instead of throwing.
 */
package com.bratavio.platform.scan.report2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.java.download.DownloadRecord;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.malware.config.ScanConfig;
import com.bratavio.platform.scan.malware.config.ThreatRecord;

/**
 * Keeps no per-instance state, so the single shared object is only an access point; every table
 * operation goes through ScanDbController.getDatabase().
 */
public class ScanReportDatabase {

	/**
	 * Left null until the first getInstance call constructs it, and then reused by every later
	 * call.
	 */
	private static ScanReportDatabase instance;

	public static ScanReportDatabase getInstance()
	{
		if (instance == null)
			instance = new ScanReportDatabase();
		
		return instance;
	}

	public void addScanEvent2(DownloadRecord scanEvent) {
		String methodName = "ScanReportDatabase: addScanEvent()";
		LogHelper.log("SCANNER", 3, methodName);

		// The cast sits outside the try block, so an argument that is not a ThreatRecord throws
		// ClassCastException to the caller instead of being logged.
		ThreatRecord mScanEvent = (ThreatRecord)scanEvent;
		
		// A true result means an existing row with the same type_id, the same file name and
		// actionTaken 105 was overwritten, so no second row is added. A false result, including a
		// failed lookup, falls through to the insert below.
		if (updateScanEvent2(mScanEvent, 0) == true)
			return;
		try{
			ContentValues values = new ContentValues();
			values.put("type_id", mScanEvent.getTypeId());
			values.put("report_for", mScanEvent.getReportFor());
			// The boolean is stored as given, and getList2 accepts both 1 and "true" when it reads
			// the value back.
			values.put("virusFound", mScanEvent.isVirusFound());
			values.put("detectedVirus", mScanEvent.getDetectedVirus());
			values.put("fileName", mScanEvent.getFileName());
			values.put("actionTaken", mScanEvent.getActionTaken());
			values.put("timestamp", mScanEvent.getTimestamp());
			values.put("appName", mScanEvent.getAppName());
			values.put("appIcon", mScanEvent.getAppIcon());
			values.put("threatType", mScanEvent.getPriority());
			
			values = ScanValues.addVersionFields(values);

			// The int cast only shapes the logged value; the row id is not returned to the caller.
			int rowId = (int)ScanDbController.getDatabase().insert("ScanEvents", values );
			LogHelper.log("SCANNER", 1,methodName+" : Insert Result: " + (long)rowId);

		}catch(Exception e) {
			LogHelper.logException("SCANNER", 5, methodName, e);
		}
	}


	/**
	 * Returns true when at least one row matches and the update result is not -1. Returns false
	 * when nothing matches, the cursor is null or an exception is caught, and in that case
	 * addScanEvent2 inserts a new row.
	 */
	private boolean updateScanEvent2(ThreatRecord mScanEvent, int editType) {
		
		String methodName = "ScanReportDatabase: updateScanEvent()";
		LogHelper.log("SCANNER", 3, methodName);
		
		String queryCondition=null;
		//editType = 0 join on typeId and filename
		//editType = 1 join on eventId
		
		try{
			switch(editType)
			{
			// Example: type 3 with file a'b.apk gives type_id='3' AND fileName='a''b.apk' AND
			// actionTaken=105. String.valueOf turns a null name into the text null.
			case 0:
				// quotes in the file name are doubled for the SQL literal
				queryCondition = "type_id='"+mScanEvent.getTypeId()+"' AND fileName='"+String.valueOf(mScanEvent.getFileName()).replace("'", "''")+"' AND actionTaken=105";
				break;
			case 1:
				// addScanEvent2 always passes 0, so this branch is not reached from there.
				queryCondition = "eventId="+mScanEvent.getEventId();
				break;
			} 
		// Only the presence of a first row is checked, so the descending eventId order has no
		// effect on which rows the update changes.
		Cursor cursor = ScanDbController.getDatabase().query(
				true, 
				"ScanEvents",
				null , 
				queryCondition,
				null, 
				null, 
				null, 
				"eventId desc" , null
				);

		if( cursor != null ){
			if(cursor.moveToFirst()) {
				// virusFound is not among these columns, so an overwritten row keeps its stored
				// flag.
				ContentValues queryValues = new ContentValues();
				queryValues.put("actionTaken", mScanEvent.getActionTaken());
				
				queryValues.put("detectedVirus", mScanEvent.getDetectedVirus());
				queryValues.put("fileName", mScanEvent.getFileName());
				queryValues.put("report_for", mScanEvent.getReportFor());
				queryValues.put("actionTaken", mScanEvent.getActionTaken());
				queryValues.put("timestamp", mScanEvent.getTimestamp());
				queryValues.put("type_id", mScanEvent.getTypeId());
				queryValues.put("appName", mScanEvent.getAppName());
				queryValues.put("appIcon", mScanEvent.getAppIcon());
				queryValues.put("threatType", mScanEvent.getPriority());
				queryValues = ScanValues.addVersionFields(queryValues);
				
				// The update reuses the lookup condition, so it rewrites every matching row, not
				// only the newest one.
				int rowId = (int)ScanDbController.getDatabase().update("ScanEvents", queryValues, queryCondition);
				
				LogHelper.log("SCANNER", 1,methodName+" : update result: " + rowId);
				
				if(rowId != -1) {
					cursor.close();
					return true;
				}
				else
				{
					cursor.close();
					return false;
				}
			
				
			}

			cursor.close();
		}
		}catch(Exception e){
			LogHelper.logException("SCANNER", 5, methodName, e);
		}

		return false;
		
		
	}
	
	
	/**
	 * Returns every ScanEvents row whose type_id equals the argument, newest timestamp first.
	 * Returns null if the cursor is null or an exception occurs before the array is created.
	 */
	public ThreatRecord[] getList2(int scanEventId) {

		String methodName = "ScanReportDatabase: getList()";
		LogHelper.log("SCANNER", 3, methodName+" : id: "+scanEventId);
		ThreatRecord[] mScanEvent=null;

		try{

			String[] columns =  new String[] { "eventId", "type_id", "report_for", "virusFound",
					"detectedVirus", "fileName", "actionTaken", "version",
					"virusDatabase", "timestamp", "appName", "appIcon",
					"threatType" };

			String queryCondition = "type_id="+scanEventId;

			Cursor cursor = ScanDbController.getDatabase().query(
					true, 
					"ScanEvents",
					columns , 
					queryCondition,
					null, 
					null, 
					null, 
					"timestamp desc" , null
					);

			if( cursor == null ){
				return null;
			}else {
				// The array is sized from the row count before the loop. If an exception stops the
				// loop partway, the method still returns this array, and the slots that were not
				// filled stay null.
				mScanEvent=new ThreatRecord[cursor.getCount()];
			}

			int i=0;
			// A new cursor starts before the first row, so the first moveToNext lands on row one
			// and i tracks the matching array slot.
			while (cursor.moveToNext()) {
				int eventId=cursor.getInt(cursor.getColumnIndex("eventId"));
				int typeId =cursor.getInt(cursor.getColumnIndex("type_id"));
				String reportFor=cursor.getString(cursor.getColumnIndex("report_for"));
				// True when the stored value is 1, or text equal to "true", ignoring case.
				String virusFoundValue=cursor.getString(cursor.getColumnIndex("virusFound"));
				boolean virusFound=virusFoundValue.equalsIgnoreCase("true")
						|| virusFoundValue.equals("1");
				String detectedVirus=cursor.getString(cursor.getColumnIndex("detectedVirus"));
				String fileName=cursor.getString(cursor.getColumnIndex("fileName"));
				int actionTaken=cursor.getInt(cursor.getColumnIndex("actionTaken"));

				String appVersion=cursor.getString(cursor.getColumnIndex("version"));
				long virusDB=cursor.getInt(cursor.getColumnIndex("virusDatabase"));

				long timeStamp=cursor.getLong(cursor.getColumnIndex("timestamp"));
				String appName=cursor.getString(cursor.getColumnIndex("appName"));
				String appIcon=cursor.getString(cursor.getColumnIndex("appIcon"));
				int threatType = cursor.getInt(cursor.getColumnIndex("threatType"));
				
				mScanEvent[i] =new ThreatRecord(eventId, typeId, reportFor, virusFound, detectedVirus, 
						fileName,actionTaken ,appVersion, virusDB, timeStamp, appName, appIcon, threatType);
				i++;
			}
			cursor.close();      
		} catch(Exception e) {
			LogHelper.logException("SCANNER", 5, methodName, e);
		}

		return mScanEvent;
	}
	
	/**
	 * The return value is the insert result from the database, or -1 when an exception is caught.
	 */
	public long addScanType2(ScanConfig scanType) {
		String methodName = "ScanReportDatabase: addScanType()";
		LogHelper.log("SCANNER", 3, methodName);
		
		//Error if it is returned
		long result = -1;
		
		// i shall return the insert id of record otherwise -1 incase of error.
		try{
			ContentValues values = new ContentValues();
			values.put("scan_type", scanType.getScanType());
			values.put("start_time", scanType.getStartTime());
			values.put("end_time", scanType.getEndTime());
			values.put("total_scanned", scanType.getTotalScanned());
			values.put("threats_detected", scanType.getThreatsDetected());
			values.put("total_repaired", scanType.getTotalRepaired());
			values.put("timeStamp", scanType.getTimeStamp());
			values.put("total_quarantined", scanType.getTotalQuarantined());
			values.put("total_deleted", scanType.getTotalDeleted());
			values.put("total_skipped", scanType.getTotalSkipped());
			values.put("status", scanType.getStatus());
			
			values.put("eventSource", scanType.getEventSource());
			
			// Stored as 1 or 0 here, while updateScanType2 passes the boolean itself.
			values.put("isReportSentToServer", scanType.isReportSentToServer() == true ? 1 : 0);
			
			values = ScanValues.addVersionFields(values);
			
			result = ScanDbController.getDatabase().insert("ScanTypes", values );
			
			LogHelper.log("SCANNER", 1,methodName+" : insertResult: " + result);
		}catch(Exception e) {
			LogHelper.logException("SCANNER", 5, methodName, e);
			result = -1;
		}
		return result;
	}
	
	/**
	 * Rewrites the ScanTypes row whose eventId equals mScanId and returns the update result, or -1
	 * on exception. It does not call addVersionFields, so version and virusDatabase keep the
	 * values written at insert.
	 */
	public long updateScanType2(long mScanId, ScanConfig scanType) {
		String methodName = "ScanReportDatabase: updateScanType(): ";
		
		long result = -1;
		
		LogHelper.log("SCANNER", 3, methodName+": ID: "+mScanId);
		try{
			ContentValues values = new ContentValues();
			values.put("scan_type", scanType.getScanType());
			values.put("start_time", scanType.getStartTime());
			values.put("end_time", scanType.getEndTime());
			values.put("total_scanned", scanType.getTotalScanned());
			values.put("threats_detected", scanType.getThreatsDetected());
			values.put("total_repaired", scanType.getTotalRepaired());
			values.put("total_quarantined", scanType.getTotalQuarantined());
			values.put("total_deleted", scanType.getTotalDeleted());
			values.put("total_skipped", scanType.getTotalSkipped());
			values.put("status", scanType.getStatus());
			values.put("eventSource", scanType.getEventSource());
			values.put("isReportSentToServer", scanType.isReportSentToServer());
			values.put("timeStamp", scanType.getTimeStamp());
			
			// The numeric id is concatenated directly, so for example mScanId 42 gives eventId=42.
			String queryCondition = "eventId="+mScanId;
			result = (long)ScanDbController.getDatabase().update("ScanTypes", values, queryCondition);
			
			LogHelper.log("SCANNER", 1, methodName+result);
		}catch(Exception e){
			LogHelper.logException("SCANNER", 5, methodName, e);
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Builds a ScanConfig from the ScanTypes row with this eventId, or returns null when no row
	 * matches or an exception is caught. timeStamp and isReportSentToServer are not selected, so
	 * the returned object is built without them.
	 */
	public ScanConfig getScanTypeEntry2(int eventId){
		String methodName = "ScanReportDatabase: getScanTypeEntry() : event ID: "+eventId;
		LogHelper.log("SCANNER", 3, methodName);
		
		ScanConfig scanType = null;
		try{
			
			String[] columns =  new String[] { "eventId", "scan_type", "start_time", "end_time", "total_scanned",
					"threats_detected", "total_repaired", "total_quarantined", "total_deleted", "total_skipped", 
					"status", "virusDatabase", "version", "eventSource"
			};
			  
			String queryCondition = "eventId="+eventId;
			Cursor cursor = ScanDbController.getDatabase().query(true, 
					"ScanTypes",
					columns , 
					queryCondition,
					null, 
					null, 
					null, 
					null  , null );
			LogHelper.log("SCANNER", 3, "ScanReportDatabase : getScanTypeEntry() : COUNT: "+cursor.getCount());
			if( cursor != null ){
				LogHelper.log("SCANNER", 3, "ScanReportDatabase : getScanTypeEntry() : cursor not null");
				// Only the first matching row is read.
				if(cursor.moveToFirst()) {
					int eventId2=cursor.getInt(cursor.getColumnIndex("eventId"));
					int scanType2=cursor.getInt(cursor.getColumnIndex("scan_type"));
					
					// Both times are read as text and parsed. A null or non-numeric value throws
					// NumberFormatException, which the catch logs, and the method then returns
					// null.
					long startTime = (long)Long.parseLong(cursor.getString(cursor.getColumnIndex("start_time")));
					long endTime = (long)Long.parseLong(cursor.getString(cursor.getColumnIndex("end_time")));
					
					int totalScanned=cursor.getInt(cursor.getColumnIndex("total_scanned"));
					int threatsDetected=cursor.getInt(cursor.getColumnIndex("threats_detected"));
					int totalRepaired=cursor.getInt(cursor.getColumnIndex("total_repaired"));
					int totalQuarantined=cursor.getInt(cursor.getColumnIndex("total_quarantined"));
					int totalDeleted=cursor.getInt(cursor.getColumnIndex("total_deleted"));
					int totalSkipped=cursor.getInt(cursor.getColumnIndex("total_skipped"));
					int status=cursor.getInt(cursor.getColumnIndex("status"));
					
					long virusDatabase=cursor.getLong(cursor.getColumnIndex("virusDatabase"));
					String version = cursor.getString(cursor.getColumnIndex("version"));
					
					int eventSource=cursor.getInt(cursor.getColumnIndex("eventSource"));
					
					scanType = new ScanConfig(eventId2, scanType2, startTime, endTime, totalScanned, threatsDetected, totalRepaired,  totalQuarantined,
							totalDeleted , totalSkipped, status, virusDatabase, version, eventSource);
				}
			}
			
			cursor.close();
		} catch(Exception e) {
			LogHelper.logException("SCANNER", 5, "ScanReportDatabase: getScanTypeEntry() : Exception: ", e);
		}
		return scanType;
	}

}
