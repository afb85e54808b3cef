/*
 * Value holder for one app's package name, label, description, version code and flags, all set
 * once in the constructor. Only the label, package name and description have getters.
 */
package com.bratavio.sdk.appaccess;

public class AppEntry {
    private String packageName, label, description;
    private int versionCode, flags;

    public AppEntry(String packageName, String label, int versionCode, int flags,
                    String description) {
        this.packageName = packageName;
        this.label = label;
        this.versionCode = versionCode;
        this.flags = flags;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Gives the label and package name joined by one space, label first.
        return getLabel() + " " + getPackageName();
    }
}
