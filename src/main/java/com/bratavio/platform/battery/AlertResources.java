/*
 * Holds integer ids for raw alert resources. Two are blank finals set in the static block below,
 * and one is an inline constant.
 */
package com.bratavio.platform.battery;

/**
 * Raw resource ids.
 * */
public final class AlertResources{

    public static final int battery_full_alert;

    public static final int battery_low_alert;

    public static final int gtm_analytics = 2131165186;

    static {
        battery_full_alert = 2131165184;
        battery_low_alert = 2131165185;
    }
}
