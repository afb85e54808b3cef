/*
 * Holds the preference key names for the activation and previous-day timestamps.
 */
package com.bratavio.sdk.networkmonitor;

public class PrefKeys {

    static String activationTimeStampKey = "KEY_DU_ACTIVATION_TIME_STAMP";
    static String previousDayTimestampKey = "KEY_DU_PREVIOUS_DAY_TIMESTAMP";
}
