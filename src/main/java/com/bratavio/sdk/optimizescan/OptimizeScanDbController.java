/*
 * Turns AppScanInfo objects and package names into inserts, updates, deletes and queries on
 * OptimizeScanTable through the shared database handle. Rows are keyed by package_name, so update
 * and delete match on that column alone. Both writes go through toContentValues, which stores
 * every field. The two queries return open cursors over unscanned rows, and the caller must close
 * them.
 */
package com.bratavio.sdk.optimizescan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

class OptimizeScanDbController {
    private static final String TAG = "OPTIMIZE_SCAN_SDK";
    private static final String OPTIMIZE_SCAN_TABLE = "OptimizeScanTable";

    public static void createDatabase(Context context) {
        LogHelper.log(TAG, 1, "OptimizeScanDbController :" + "createDatabase()");
        OptimizeScanDatabase.createDatabase(context);
    }

    public static long insert(Context context, AppScanInfo appScanInfo) {
        LogHelper.log(TAG, 1, "insert ");
        return OptimizeScanDatabase.getDatabase(context).insert(OPTIMIZE_SCAN_TABLE,
                toContentValues(appScanInfo));
    }

    /**
     * Returns the number of changed rows; a result of 0 tells onAppUpgrade that no row exists yet
     * for the package.
     */
    public static int update(Context context, AppScanInfo appScanInfo) {
        LogHelper.log(TAG, 1, "update ");
        String selection = "package_name" + "=?";
        String[] selectionArgs = {appScanInfo.getPackageName()};

        return OptimizeScanDatabase.getDatabase(context).update(OPTIMIZE_SCAN_TABLE, toContentValues(appScanInfo), selection, selectionArgs);
    }

    public static long delete(Context context, String packageName) {
        LogHelper.log(TAG, 1, "delete ");
        String selection = "package_name" + "=?";
        String[] selectionArgs = {packageName};

        return OptimizeScanDatabase.getDatabase(context).delete(OPTIMIZE_SCAN_TABLE, selection, selectionArgs);
    }

    /**
     * With system apps included, a row only needs scan_status 0. Otherwise the stricter pending
     * query also requires is_system_app 0.
     */
    public static Cursor queryScanRecords(Context context, boolean isSystemAppIncluded) {
        Cursor cursor = null;
        if (isSystemAppIncluded) {
            String selection = "scan_status" + "=?";
            String[] selectionArgs = {String.valueOf(0)};

            // The first argument asks for distinct rows, and the null column list returns all
            // columns.
            cursor =
                    OptimizeScanDatabase.getDatabase(context).query(true, OPTIMIZE_SCAN_TABLE, null, selection
                            , selectionArgs, null, null, null, null);
        } else {
            cursor = queryPendingRecords(context);
        }

        return cursor;
    }

    public static Cursor queryPendingRecords(Context context) {
        String selection = "scan_status"
                + "=? AND "
                + "is_system_app"
                + "=?";
        String[] selectionArgs = {String.valueOf(0), String.valueOf(0)};

        Cursor cursor =
                OptimizeScanDatabase.getDatabase(context).query(true, OPTIMIZE_SCAN_TABLE, null, selection,
                        selectionArgs, null, null, null, null);
        return cursor;
    }

    /**
     * Writes all five columns, so an update also overwrites scan_status with the object's value,
     * which is 0 when the object was built without one.
     */
    public static ContentValues toContentValues(AppScanInfo appInfo) {
        ContentValues values = new ContentValues();

        values.put("package_name", appInfo.getPackageName());
        values.put("version_code", appInfo.getVersionCode());
        values.put("scan_status", appInfo.getScanStatus());
        values.put("is_system_app", appInfo.isSystemApp());
        // The long is stored as its decimal string to fit the text column; for example, 12345
        // becomes "12345".
        values.put("installation_time", String.valueOf(appInfo.getInstallationTime()));

        return values;
    }


}
