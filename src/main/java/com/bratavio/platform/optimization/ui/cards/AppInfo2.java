/*
 * Holds one app's package name, label, RAM in KB, icon and a selection flag that starts true;
 * equality compares package names only.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.graphics.drawable.Drawable;

class AppInfo2 {
    public String packageName;
    public CharSequence label;
    public long ramKb;
    public Drawable icon;
    public boolean selected = true;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof AppInfo2))
            return false;
        return packageName.equals(((AppInfo2) obj).packageName);
    }
}
