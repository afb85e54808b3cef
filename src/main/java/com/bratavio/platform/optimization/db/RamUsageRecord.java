package com.bratavio.platform.optimization.db;

import android.content.ContentValues;

class RamUsageRecord {
    public String packageName;
    public long ramUsage;
    public int ignoreCount = 0;
    public int ignored = 0;

    // Columns: a = package name, b = RAM used [KB], c = ignore count, d = ignored flag
    public ContentValues toContentValues() {
        // Keys must match the AppRamUsage columns; every field is written, so an update overwrites
        // all four columns.
        ContentValues result = new ContentValues();
        result.put("a", packageName);
        result.put("b", Long.valueOf(ramUsage));
        result.put("c", Integer.valueOf(ignoreCount));
        result.put("d", Integer.valueOf(ignored));
        return result;
    }
}
