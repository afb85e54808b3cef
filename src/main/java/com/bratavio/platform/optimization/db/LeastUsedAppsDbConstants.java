/*
 * Table and column names that the least-used-apps table code builds its SQL from.
 */
package com.bratavio.platform.optimization.db;

class LeastUsedAppsDbConstants {
	protected static final String TABLE_NAME = "OptLeastUsedApps";
	protected static final String COLUMN_PACKAGE_NAME = "a";
	protected static final String COLUMN_COUNT = "b";
}
