package com.bratavio.sdk.networkmonitor;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds one process-wide network-monitor database handle behind a read-write lock. It is opened
 * lazily, and clearing it deletes the file and drops the handle.
 */
class NetworkMonitorDbHolder {
	private static DatabaseWrapper database = null;
	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private static final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
	private static final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

	NetworkMonitorDbHolder() {
	}

	/**
	 * This returns null until the database is opened and again after it is cleared. The lock
	 * guards only the reference, not later use of the database.
	 */
	public static DatabaseWrapper getDatabase() {
		readLock.lock();
		try {
			return database;
		} finally {
			readLock.unlock();
		}
	}

	public static void openDatabase(Context context) {
		writeLock.lock();
		try {
			// Opening is idempotent: once a handle exists, later calls keep it, even if they pass
			// a different context.
			if (database == null) {
				database = new DatabaseWrapper(context, "QhNetworkMonitorDb", 1, new NetworkMonitorDbCallback());
			}
		} finally {
			writeLock.unlock();
		}
	}

	public static void clearDatabase(Context context) {
		writeLock.lock();
		try {
			context.deleteDatabase("QhNetworkMonitorDb");
			// Nulling the handle under the write lock makes the next open create a new database
			// instead of reusing the deleted one.
			database = null;
		} finally {
			writeLock.unlock();
		}
	}
}
