package com.bratavio.platform.optimization.db;

/**
 * Plain value holder with no setters, so fields are fixed after construction.
 */
public class AppUsageRecord{
 private String appName;
 private String packageName;
 private long usageCount;
 private long lastUsed;

/**
 * constructor for AppUsageRecord.
 */
 public AppUsageRecord() {
  // Empty strings and zeros, so toString prints no "null" for records built here.
  appName = "";
  packageName = "";
  usageCount = 0;
  lastUsed = 0;
 }

/**
 * constructor for AppUsageRecord.
 * 
 * @param appName - for record.
 * @param packageName - for record.
 * @param usageCount - for record.
 * @param lastUsed - for record.
 */
 public AppUsageRecord(String appName, String packageName, long usageCount, long lastUsed) {
  this.appName = appName;
  this.usageCount = usageCount;
  this.lastUsed = lastUsed;
  this.packageName = packageName;
 }

/**
 * constructor for AppUsageRecord.
 * 
 * @param appName - for record.
 * @param packageName - for record.
 */
 public AppUsageRecord(String appName, String packageName) {
  // usageCount and lastUsed keep Java's default of 0.
  this.appName = appName;
  this.packageName = packageName;
 }

/**
 * Returns the application name.
 * 
 * @return the application name.
 */
 public String getAppName() {
  return appName;
 }

/**
 * Returns the package name.
 * 
 * @return the package name.
 */
 public String getPackageName() {
  return packageName;
 }

/**
 * Returns the last used value.
 * 
 * @return the last used value.
 */
 public long getLastUsed() {
  return lastUsed;
 }

/**
 * Returns the usage count.
 * 
 * @return the usage count.
 */
 public long getUsageCount() {
  return usageCount;
 }

 @Override
 public String toString() {
  // Example: "Maps | pkg | 0 | 3" lists the fields as app name, package, last used, count.
  return appName + " | " + packageName + " | " + lastUsed + " | " + usageCount;
 }
}
