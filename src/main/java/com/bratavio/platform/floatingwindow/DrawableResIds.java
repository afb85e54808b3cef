/*
 * Publishes fourteen drawable resource ids from R.drawable, all with the fw_ic_ prefix. Each is a
 * public static final int set from the R.drawable field of the same name when the class is
 * initialized. Callers resolve a value through Resources or ContextCompat.getDrawable to get a
 * Drawable.
 */
package com.bratavio.platform.floatingwindow;

/**
 * Wrapper class for drawable resources referenced from floating window
 * project.
 */
public final class DrawableResIds {
    /**
     * Entries are sorted by name as strings, so fw_ic_brightness comes before
     * fw_ic_brightness_auto, the shorter name sorting first.
     */
    public static final int fw_ic_battery = R.drawable.fw_ic_battery;
    public static final int fw_ic_bluetooth = R.drawable.fw_ic_bluetooth;
    public static final int fw_ic_brightness = R.drawable.fw_ic_brightness;
    public static final int fw_ic_brightness_auto = R.drawable.fw_ic_brightness_auto;
    public static final int fw_ic_brightness_low = R.drawable.fw_ic_brightness_low;
    public static final int fw_ic_brightness_medium = R.drawable.fw_ic_brightness_medium;
    public static final int fw_ic_clean_cache = R.drawable.fw_ic_clean_cache;
    public static final int fw_ic_default_app = R.drawable.fw_ic_default_app;
    public static final int fw_ic_mobile_data = R.drawable.fw_ic_mobile_data;
    public static final int fw_ic_torch = R.drawable.fw_ic_torch;
    public static final int fw_ic_volume = R.drawable.fw_ic_volume;
    public static final int fw_ic_volume_mute = R.drawable.fw_ic_volume_mute;
    public static final int fw_ic_volume_vibrate = R.drawable.fw_ic_volume_vibrate;
    public static final int fw_ic_wifi = R.drawable.fw_ic_wifi;
}
