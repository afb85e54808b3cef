/*
 * Stores one row per package in the AppPermission table and converts between those rows and
 * AppPermissionRecord objects. Every method fetches the shared handle from
 * PrivacyDbHelper.getDatabase(), so the database must be opened there first. Without it, these
 * methods return null, false or -1, and createTable only logs. Boolean flags are written as 0 or 1
 * and read back as booleans, and trust is changed later with setTrustStatus. getAppsForFilters
 * turns a trust code and a category code into a WHERE clause and a sort order. The write paths
 * catch exceptions and log them instead of throwing.
 */
package com.bratavio.sdk.privacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;

import java.util.ArrayList;

/**
 * This class takes care of Application Permission database functions.
 * 
 */
class AppPermissionDb {

	/**
	 * Creates the AppPermission table if it does not exist.
	 */
	static void createTable() {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3, "AppPermissionDb: createTable()");
		try {
			// pkgName is NOT NULL UNIQUE, so it is the key that every lookup, update and delete
			// below matches on, and every flag column defaults to 0. If no handle is open, the
			// call on it throws, and the catch only logs, so the table stays missing.
			DatabaseWrapper db = PrivacyDbHelper.getDatabase();
			db.execSQL("create table if not exists "
					+ "AppPermission"
					+ "( "
					+ "appName"
					+ " TEXT, "
					+ "pkgName"
					+ " TEXT NOT NULL UNIQUE, "
					+ "riskCnt"
					+ " INTEGER DEFAULT 0, "
					+ "isTrusted"
					+ " INTEGER DEFAULT 0, "
					+ "hasCostMoney"
					+ " INTEGER DEFAULT 0, "
					+ "hasPersonalData"
					+ " INTEGER DEFAULT 0, "
					+ "hasAccounts"
					+ " INTEGER DEFAULT 0, "
					+ "hasMedia"
					+ " INTEGER DEFAULT 0, "
					+ "hasLocation"
					+ " INTEGER DEFAULT 0, "
					+ "hasNetworks"
					+ " INTEGER DEFAULT 0, "
					+ "hasIdentityInfo"
					+ " INTEGER DEFAULT 0, "
					+ "hasDeviceAdmin"
					+ " INTEGER DEFAULT 0, "
					+ "hasAnyCommunicationPerm"
					+ " INTEGER DEFAULT 0 "
					+ " );");
		} catch (Exception e) {
			LogHelper.log("PRIVACY_ADVISOR_SDK", 5,
					"AppPermissionDb: createTable() exception=" + e);
		}
	}

	/**
	 * Returns what db.insert returns, or -1 when anything in the try throws, including a null
	 * record or a null handle. Because pkgName is UNIQUE, a second insert for a stored package
	 * cannot add another row, so exists can be checked first.
	 */
	static long addNewApp(AppPermissionRecord app) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3, "AppPermissionDb: addNewApp()");
		DatabaseWrapper db = PrivacyDbHelper.getDatabase();
		long result = -1;
		ContentValues values = new ContentValues();
		try {
			// The readers treat isTrusted as true only for exactly 1, but treat the other flags as
			// true for any value above 0.
			int iHasCostMoney = ( app.hasCostMoney () ) ? 1 : 0;
			int iHasPersonalData = ( app.hasPersonalData () ) ? 1 : 0;
			int iHasAccounts = ( app.hasAccounts () ) ? 1 : 0;
			int iHasMedia = ( app.hasMedia () ) ? 1 : 0;
			int iHasLocation = ( app.hasLocation () ) ? 1 : 0;
			int iHasNetworks = ( app.hasNetworks () ) ? 1 : 0;
			int iHasIdentityInfo = ( app.hasIdentityInfo () ) ? 1 : 0;
			int iHasDeviceAdmin = ( app.hasDeviceAdmin () ) ? 1 : 0;
			int iHasAnyCommunicationPerm = ( app.hasAnyCommunicationPerm () ) ? 1 : 0;
			int iIsTrusted = ( app.isTrusted () ) ? 1 : 0;
			values.put("appName", app.getAppName());
			values.put("pkgName", app.getPkgName());
			values.put("riskCnt", app.getRiskCnt());
			values.put("isTrusted", iIsTrusted);
			values.put("hasCostMoney", iHasCostMoney);
			values.put("hasPersonalData", iHasPersonalData);
			values.put("hasAccounts", iHasAccounts);
			values.put("hasMedia", iHasMedia);
			values.put("hasLocation", iHasLocation);
			values.put("hasNetworks", iHasNetworks);
			values.put("hasIdentityInfo", iHasIdentityInfo);
			values.put("hasDeviceAdmin", iHasDeviceAdmin);
			values.put("hasAnyCommunicationPerm", iHasAnyCommunicationPerm);
			result = db.insert("AppPermission", values);
		} catch (Exception e) {
			LogHelper.log("PRIVACY_ADVISOR_SDK", 5,
					"AppPermissionDb: addNewApp() Exception: " + e);
		}
		return result;
	}


	/**
	 * Returns null when no handle is open, when catFilter is 8 or more, or when the query yields
	 * no cursor. trustFilter 1 selects trusted apps sorted by name, and 2 selects untrusted apps
	 * sorted by riskCnt descending. 3, 4 and 5 select untrusted apps with riskCnt 3, 2 and 1, and
	 * other values add no trust clause. catFilter 0 to 7 each require one flag, some of them
	 * together with hasAnyCommunicationPerm, and negative values add none.
	 */
	static ArrayList<AppPermissionRecord> getAppsForFilters(int trustFilter, int catFilter) {
		ArrayList<AppPermissionRecord> retVal=null;
		DatabaseWrapper db = PrivacyDbHelper.getDatabase();
		if ( null == db )
			return retVal;
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3,	"AppPermissionDb: getAppsForFilters()");
		String where = "", sort = null;
		
		if(catFilter >= 8)
			return retVal;
		
		// Passing -1 for both codes reaches the else branch and queries every row. For example,
		// trustFilter 4 with catFilter 5 gives "isTrusted=0 AND riskCnt=2 AND hasNetworks=1 " with
		// no sort.
		if ( (trustFilter >= 0) || (catFilter >= 0) ) {
			//check both filters
			
			switch (trustFilter)
			{
				case 1:
					where = where + "isTrusted" + "=1";
					sort  = "appName" + " asc";
					break;
				case 3:
					where = where + "isTrusted" + "=0" + " AND " + "riskCnt" + "=3";
					break;
				case 4:
					where = where + "isTrusted" + "=0" + " AND " + "riskCnt" + "=2";
					break;
				case 5:
					where = where + "isTrusted" + "=0" + " AND " + "riskCnt" + "=1";
					break;
				case 2:
					where = where + "isTrusted" + "=0";
					sort  = "riskCnt" + " desc";
					break;
			}//switch (trustFilter)
			

			//check category filter
			if ((! StringUtils.isBlank(where)) && (catFilter >= 0))
				where = where + " AND ";
			// The AND joiner above depends on the trust clause not being blank. So trustFilter 1
			// with catFilter 1 gives "isTrusted=1 AND hasPersonalData=1 AND
			// hasAnyCommunicationPerm=1 ", sorted by appName ascending.
			switch (catFilter)
			{
				case 0: where = where + "hasCostMoney" + "=1 ";
										   break;
				case 1: where = where + "hasPersonalData" + "=1 AND " + "hasAnyCommunicationPerm" + "=1 ";
										   break;			   
				case 2: where = where + "hasAccounts" + " =1 AND " + "hasAnyCommunicationPerm" + " =1 ";
										   break;	
				case 3: where = where + "hasMedia" + "=1 ";
										   break;			
				case 4: where = where + "hasLocation" + " =1 AND " + "hasAnyCommunicationPerm" + " =1 ";
										   break;
				case 5: where = where + "hasNetworks" + "=1 ";
										   break;			
				case 6: where = where + "hasIdentityInfo" + " =1 AND " + "hasAnyCommunicationPerm" + " =1 ";
					   					   break;	
				case 7: where = where + "hasDeviceAdmin" + "=1 ";
										   break;			
			}//switch (catFilter)			
		}//if ( (trustFilter >= 0) || (catFilter >= 0) )
		else
		{
			//no filters
			where = null;			
			sort  = null;
		}
		
		// Only trust codes 1 and 2 set a sort. Every other combination leaves sort null, which
		// switches the loop below to backward traversal.
		Cursor cursor = db.query(true, "AppPermission", null, where, null, null, null, sort, null);
		if(null==cursor) return retVal;

		// without a sort order, read the cursor in reverse order
		if (null==sort) {
			// count + 1 lies past the last index, count - 1. With sort null the loop steps with
			// moveToPrevious, so rows come out last to first. With a sort it steps forward with
			// moveToNext.
			cursor.moveToPosition(cursor.getCount() + 1);
		}
		// From here on the result is a list, which is empty when no row matches, unlike the null
		// returned by the early exits.
		retVal = new ArrayList<AppPermissionRecord>();
		for (boolean moveValid = (null==sort) ? cursor.moveToPrevious() : cursor
				.moveToNext(); moveValid; moveValid = (null==sort) ? cursor
				.moveToPrevious() : cursor.moveToNext()) {
			String appName = cursor.getString(cursor
					.getColumnIndex("appName"));
			String pkgName = cursor.getString(cursor
					.getColumnIndex("pkgName"));
			int riskCnt = cursor.getInt(cursor.getColumnIndex("riskCnt"));
			int iIsTrusted = cursor.getInt(cursor.getColumnIndex("isTrusted"));
			int iHasCostMoney = cursor.getInt(cursor.getColumnIndex("hasCostMoney"));	
			int iHasPersonalData = cursor.getInt(cursor.getColumnIndex("hasPersonalData"));
			int iHasAccounts = cursor.getInt(cursor.getColumnIndex("hasAccounts"));
			int iHasMedia = cursor.getInt(cursor.getColumnIndex("hasMedia"));
			int iHasLocation = cursor.getInt(cursor.getColumnIndex("hasLocation"));
			int iHasNetworks = cursor.getInt(cursor.getColumnIndex("hasNetworks"));
			int iHasIdentityInfo = cursor.getInt(cursor.getColumnIndex("hasIdentityInfo"));
			int iHasDeviceAdmin = cursor.getInt(cursor.getColumnIndex("hasDeviceAdmin"));
			int iHasAnyCommunicationPerm = cursor.getInt(cursor.getColumnIndex("hasAnyCommunicationPerm"));
			// isTrusted is true only for a stored 1, while every other flag is true for any
			// positive value. So a trust value of 2 written through setTrustStatus reads back as
			// false.
			boolean isTrusted = (iIsTrusted == 1) ? true : false;
			boolean hasCostMoney = (iHasCostMoney > 0) ? true : false;			
			boolean hasPersonalData = (iHasPersonalData > 0) ? true : false;
			boolean hasAccounts = (iHasAccounts > 0) ? true : false;
			boolean hasMedia = (iHasMedia > 0) ? true : false;
			boolean hasLocation = (iHasLocation > 0) ? true : false;
			boolean hasNetworks = (iHasNetworks > 0) ? true : false;
			boolean hasIdentityInfo = (iHasIdentityInfo > 0) ? true : false;
			boolean hasDeviceAdmin = (iHasDeviceAdmin > 0) ? true : false;
			boolean hasAnyCommunicationPerm = (iHasAnyCommunicationPerm > 0) ? true : false;	
			retVal.add(new AppPermissionRecord(appName, pkgName, riskCnt,
					isTrusted, hasCostMoney, hasPersonalData, hasAccounts, hasMedia, hasLocation, hasNetworks, hasIdentityInfo, hasDeviceAdmin, hasAnyCommunicationPerm));
		}
		cursor.close();
		return retVal;
	} //getAppsForFilters

	

	/**
	 * Returns the stored integer unchanged: -1 when no handle is open, 0 when there is no cursor
	 * or no row for the package, and otherwise the value last written, such as one passed to
	 * setTrustStatus.
	 */
	static int getTrustedStatus(String pkg) {
		DatabaseWrapper db = PrivacyDbHelper.getDatabase();
		if ( null == db )
			return -1;
		LogHelper.log("PRIVACY_ADVISOR_SDK", 1,	"AppPermissionDb: getTrustedStatus() for " + pkg);
		
		int trusted = 0;
		// The package is quoted with sqlEscapeString rather than bound. Prefixing "" turns a null
		// argument into the text null, so it matches only a row whose package is literally that
		// word, and the same holds in the other lookups below.
		String where = "pkgName=" + DatabaseUtils.sqlEscapeString("" + pkg);

		// get details from database
		Cursor cursor = db.query(true, "AppPermission",
				new String[] { "isTrusted" }, where, null, null, null, null, null);
		if (null == cursor)
			return trusted;

		// Get trusted status
		if (cursor.moveToNext()) {
			trusted = cursor.getInt(cursor.getColumnIndex("isTrusted"));
		}
		cursor.close();
		return trusted;
	}

	/**
	 * True when at least one row has this package, and false when no handle is open or no cursor
	 * comes back.
	 */
	static boolean exists(String pkgName) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 1,	"AppPermissionDb: check exists() for " + pkgName);
		DatabaseWrapper db = PrivacyDbHelper.getDatabase();
		if (null == db)
			return false;
		boolean exists = false; 
		String where = "pkgName=" + DatabaseUtils.sqlEscapeString("" + pkgName);

		// get details from database
		Cursor cursor = db.query(true, "AppPermission",
				new String[] { "pkgName" }, where, null, null, null, null, null);
		if (null == cursor)
			return exists;

		// check if pkg exists
		if ( cursor.getCount() > 0 ) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	/**
	 * Returns null when the database is not open or the package has no row. Flags are read the
	 * same way as in getAppsForFilters.
	 */
	static AppPermissionRecord getAppInfo(String pkgName) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 1, "AppPermissionDb: getAppInfo() for " + pkgName);
		DatabaseWrapper db = PrivacyDbHelper.getDatabase();
		if (null == db)
			return null;
		AppPermissionRecord ret = null;
		String where = "pkgName=" + DatabaseUtils.sqlEscapeString("" + pkgName);
		// get app details for the pkg name
		Cursor cursor = db.query(true, "AppPermission", null,
				where, null, null, null, null, null);
		if (null == cursor)
			return null;

		// create app from cursor
		if (cursor.moveToNext()) {
			String appName = cursor.getString(cursor
					.getColumnIndex("appName"));
			String pkg = cursor.getString(cursor
					.getColumnIndex("pkgName"));
			int riskCnt = cursor.getInt(cursor.getColumnIndex("riskCnt"));
			int iIsTrusted = cursor.getInt(cursor.getColumnIndex("isTrusted"));
			int iHasCostMoney = cursor.getInt(cursor.getColumnIndex("hasCostMoney"));	
			int iHasPersonalData = cursor.getInt(cursor.getColumnIndex("hasPersonalData"));
			int iHasAccounts = cursor.getInt(cursor.getColumnIndex("hasAccounts"));
			int iHasMedia = cursor.getInt(cursor.getColumnIndex("hasMedia"));
			int iHasLocation = cursor.getInt(cursor.getColumnIndex("hasLocation"));
			int iHasNetworks = cursor.getInt(cursor.getColumnIndex("hasNetworks"));
			int iHasIdentityInfo = cursor.getInt(cursor.getColumnIndex("hasIdentityInfo"));
			int iHasDeviceAdmin = cursor.getInt(cursor.getColumnIndex("hasDeviceAdmin"));
			int iHasAnyCommunicationPerm = cursor.getInt(cursor.getColumnIndex("hasAnyCommunicationPerm"));
			boolean isTrusted = (iIsTrusted == 1) ? true : false;
			boolean hasCostMoney = (iHasCostMoney > 0) ? true : false;			
			boolean hasPersonalData = (iHasPersonalData > 0) ? true : false;
			boolean hasAccounts = (iHasAccounts > 0) ? true : false;
			boolean hasMedia = (iHasMedia > 0) ? true : false;
			boolean hasLocation = (iHasLocation > 0) ? true : false;
			boolean hasNetworks = (iHasNetworks > 0) ? true : false;
			boolean hasIdentityInfo = (iHasIdentityInfo > 0) ? true : false;
			boolean hasDeviceAdmin = (iHasDeviceAdmin > 0) ? true : false;
			boolean hasAnyCommunicationPerm = (iHasAnyCommunicationPerm > 0) ? true : false;
			ret = new AppPermissionRecord(appName, pkg, riskCnt,
					isTrusted, hasCostMoney, hasPersonalData, hasAccounts, hasMedia, hasLocation, hasNetworks, hasIdentityInfo, hasDeviceAdmin, hasAnyCommunicationPerm);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Writes trusted into isTrusted unchanged for the matching package. Returns what db.update
	 * returns, or -1 when no handle is open or the update throws. No row is created for an unknown
	 * package, and only a stored 1 reads back as trusted in getAppsForFilters and getAppInfo.
	 */
	static long setTrustStatus(String pkg, int trusted) {
		long result = -1;
		DatabaseWrapper db = PrivacyDbHelper.getDatabase();
		if ( null == db )
			return result;
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3,
				"AppPermissionDb: setTrustStatus()");
		try {
			String where = "pkgName=" + DatabaseUtils.sqlEscapeString("" + pkg);
			ContentValues values = new ContentValues();
			values.put("isTrusted", trusted);
			result = db.update("AppPermission", values, where);
		} catch (Exception e) {
			LogHelper.log("PRIVACY_ADVISOR_SDK", 5,
					"AppPermissionDb: setTrustStatus() Exception: " + e);
		}
		return result;
	}

	/**
	 * Deletes with a bound ? argument instead of an escaped literal and returns what db.delete
	 * returns. A missing handle throws inside the try, gets logged, and leaves the result at -1.
	 */
	static long removeApp(String pkg) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 1,
				"AppPermissionDb: removeApp() for " + pkg);
		long result = -1;
		try {
			DatabaseWrapper db = PrivacyDbHelper.getDatabase();
			result = db.delete("AppPermission", "pkgName=?",
					new String[] { "" + pkg });
		} catch (Exception e) {
			LogHelper.log("PRIVACY_ADVISOR_SDK", 5,
					"AppPermissionDb: removeApp() Exception: " + e);
		}
		return result;
	}

}
