/*
 * Reports every feature as supported: isUnsupported always returns false.
 */
package com.bratavio.platform.alerts;

public class UnsupportedFeatureCheck {

    public static boolean isUnsupported() {
        return false;
    }
}
