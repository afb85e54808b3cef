/*
 * Holds one threat found in a file: its location, threat name, resolution, action code and
 * timestamp. Setting the location also sets the package name from the location's last path
 * segment, and that is the only way the package name gets set.
 */
package com.bratavio.sdk.antivirus;

import com.bratavio.lib.file.StorageFile;

public class ThreatDetails {
    private int actionTaken;
    private String location;
    private String packageName;
    private int resolution;
    private String threatName;
    private long timestamp;

    public static String getFileName(String inputString) {
        String fileName = inputString;
        // Only the first character of the separator is searched for. With "/" as separator,
        // "/data/x.apk" gives "x.apk", but "/a" stays "/a" because a separator at index 0 does not
        // count.
        int position = inputString.lastIndexOf(StorageFile.separator.charAt(0));
        if (position > 0) {
            fileName = fileName.substring(position + 1, inputString.length());
        }
        return fileName;
    }

    private void setPackageName(String mPackageName) {
        this.packageName = mPackageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setThreatName(String mThreatName) {
        this.threatName = mThreatName;
    }

    public String getThreatName() {
        return this.threatName;
    }

    public int getResolution() {
        return this.resolution;
    }

    public void setLocation(String FileLocation) {
        this.location = FileLocation;
        setPackageName(getFileName(FileLocation));
    }

    public String getLocation() {
        return this.location;
    }

    public void setActionTaken(int scanType) {
        this.actionTaken = scanType;
    }

    public int getActionTaken() {
        return this.actionTaken;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }
}
