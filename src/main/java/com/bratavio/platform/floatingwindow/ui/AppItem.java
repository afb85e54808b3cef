/*
 * Value type for one app-list entry. Equality and hashing depend only on the package name, so two
 * items for the same package count as the same.
 */
package com.bratavio.platform.floatingwindow.ui;

public class AppItem {
    public final String packageName;

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppItem)) {
            return false;
        }
        AppItem other = (AppItem) o;
        return packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
