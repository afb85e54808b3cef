/*
 * Callbacks a DatabaseWrapper runs when its database is created or upgraded.
 */
package com.bratavio.lib.database;

public interface DatabaseListener {

    void onCreate(DatabaseWrapper database);

    void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion);
}
