/*
 * Creates the database table of per-app network usage rows when the database is first built; the
 * upgrade hook leaves the schema unchanged.
 */
package com.bratavio.sdk.networkmonitor;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;

class NetworkMonitorDbCallback implements DatabaseListener {

    @Override
    public void onCreate(DatabaseWrapper db) {
        // The if-not-exists guard makes repeated creation harmless, and inserts that omit
        // isDeletedEntry or hourOfDay get 0.
        db.execSQL("create table if not exists NetworkMonitorDB (appName text not null,  packageName text  not null,  uid integer,  year integer,  month integer,  dayOfMonth integer, networkType text not null,  dataUsageRx integer,  dataUsageTx integer,  isLatestEntry integer,  isDeletedEntry integer default 0,  hourOfDay integer default 0);");
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {

    }
}
