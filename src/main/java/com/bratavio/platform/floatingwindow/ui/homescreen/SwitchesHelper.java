/*
 * Builds tinted icons for the floating details screen's quick-switch tiles and pushes state
 * changes into the presenter's switches adapter. Each tint method reuses the drawable it is given,
 * or loads one when it is null, then picks an off, transitional or on color resource from the
 * state and tints it. The update methods look up a tile by a fixed id (3, 4 or 5). They skip the
 * work when the state is unchanged; otherwise they store the new state and icon before asking the
 * adapter to refresh that id. The click handlers open a settings or cleaning screen and then
 * finish the details screen.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import com.bratavio.platform.alerts.BatteryCard;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.floatingwindow.ColorResIds;
import com.bratavio.platform.floatingwindow.DrawableResIds;
import com.bratavio.platform.floatingwindow.helper.SwitchStateReader;
import com.bratavio.platform.floatingwindow.ui.SwitchItem;

class SwitchesHelper {
    public static Drawable tintWifiIcon(Context context, Drawable drawable, int state) {
        // A null drawable is replaced by one loaded through getMutatedDrawable; a drawable that is
        // passed in is tinted and returned as the same object.
        if (drawable == null) {
            drawable = SwitchStateReader.getMutatedDrawable(context, DrawableResIds.fw_ic_wifi);
        }
        // Enabling and disabling share the transitional color and enabled gets the on color; any
        // other Wi-Fi state, such as disabled or unknown, keeps the off color.
        int color = ColorResIds.fw_switches_off_color;
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_ENABLING:
                color = ColorResIds.fw_switches_turning_on_color;
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                color = ColorResIds.fw_switches_on_color;
                break;
        }
        SwitchStateReader.tintDrawable(drawable, SwitchStateReader.getColor(context, color));
        return drawable;
    }

    public static Drawable tintBluetoothIcon(Context context, Drawable drawable, int state) {
        if (drawable == null) {
            drawable = SwitchStateReader.getMutatedDrawable(context, DrawableResIds.fw_ic_bluetooth);
        }
        // Same mapping as for Wi-Fi, using Bluetooth adapter states: turning on or off gives the
        // transitional color, on gives the on color, and anything else gives off.
        int color = ColorResIds.fw_switches_off_color;
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_TURNING_ON:
                color = ColorResIds.fw_switches_turning_on_color;
                break;
            case BluetoothAdapter.STATE_ON:
                color = ColorResIds.fw_switches_on_color;
                break;
        }
        SwitchStateReader.tintDrawable(drawable, SwitchStateReader.getColor(context, color));
        return drawable;
    }

    public static Drawable tintMobileDataIcon(Context context, Drawable icon, int state) {
        if (icon == null) {
            icon = SwitchStateReader.getMutatedDrawable(context, DrawableResIds.fw_ic_mobile_data);
        }
        // Only state 1 counts as on; 0 or any other value leaves the off color, and there is no
        // transitional color here.
        int color = ColorResIds.fw_switches_off_color;
        switch (state) {
            case 1:
                color = ColorResIds.fw_switches_on_color;
                break;
        }
        SwitchStateReader.tintDrawable(icon, SwitchStateReader.getColor(context, color));
        return icon;
    }

    public static Drawable tintTorchIcon(Context context, Drawable drawable, int state) {
        if (drawable == null) {
            drawable = SwitchStateReader.getMutatedDrawable(context, DrawableResIds.fw_ic_torch);
        }
        // Same two-color rule as for mobile data: 1 is on and every other value is off.
        int color = ColorResIds.fw_switches_off_color;
        switch (state) {
            case 1:
                color = ColorResIds.fw_switches_on_color;
                break;
        }
        SwitchStateReader.tintDrawable(drawable, SwitchStateReader.getColor(context, color));
        return drawable;
    }

    /**
     * Works on tile 3 using the torch state from SwitchStateReader.isTorchOn, mapped to 1 or 0,
     * and re-tints it with the torch icon only when that value differs from the stored one. It
     * does nothing while the screen has no presenter.
     */
    public static void updateWifiSwitch(FloatingDetailsScreen floatingDetailsScreen) {
        SwitchItem item;
        if (floatingDetailsScreen.presenter != null) {
            item = floatingDetailsScreen.presenter.switchesAdapter.findItemById(3);
            int state = (SwitchStateReader.isTorchOn()) ? 1 : 0;
            if (state != item.state) {
                item.state = state;
                item.icon = tintTorchIcon(floatingDetailsScreen, item.icon, state);
                floatingDetailsScreen.presenter.switchesAdapter.updateItem(3);
            }
        }
    }

    // -1 stands for automatic brightness
    public static Drawable getBrightnessIcon(Context context, int state) {
        // Brightness -1 gets the auto icon, 10 the low icon and 255 the full icon, each with its
        // fixed color. Any other level, for example 128, falls to the medium icon in the
        // transitional color. No existing drawable is reused here.
        switch (state) {
            case -1:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_brightness_auto, SwitchStateReader.getColor(context, ColorResIds.fw_switches_on_color));
            case 10:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_brightness_low, SwitchStateReader.getColor(context, ColorResIds.fw_switches_off_color));
            case 255:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_brightness, SwitchStateReader.getColor(context, ColorResIds.fw_switches_on_color));
            default:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_brightness_medium, SwitchStateReader.getColor(context, ColorResIds.fw_switches_turning_on_color));
        }
    }

    public static void updateBrightnessSwitch(FloatingDetailsScreen floatingDetailsScreen, int state) {
        if (floatingDetailsScreen.presenter != null) {
            SwitchItem item = floatingDetailsScreen.presenter.switchesAdapter.findItemById(4);
            // Comparing against the stored state avoids rebuilding the icon and refreshing the
            // adapter when the same level is reported again.
            if (state != item.state) {
                item.state = state;
                item.icon = getBrightnessIcon(floatingDetailsScreen, state);
                floatingDetailsScreen.presenter.switchesAdapter.updateItem(4);
            }
        }
    }

    public static Drawable getVolumeIcon(Context context, int state) {
        // State 0 maps to the mute icon in the off color, 1 to vibrate in the transitional color,
        // and any other value to the normal volume icon in the on color.
        switch (state) {
            case 0:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_volume_mute, SwitchStateReader.getColor(context, ColorResIds.fw_switches_off_color));
            case 1:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_volume_vibrate, SwitchStateReader.getColor(context, ColorResIds.fw_switches_turning_on_color));
            default:
                return SwitchStateReader.getTintedDrawable(context, DrawableResIds.fw_ic_volume, SwitchStateReader.getColor(context, ColorResIds.fw_switches_on_color));
        }
    }

    /**
     * Follows the same compare-then-update flow as brightness, applied to tile 5 with the volume
     * icons.
     */
    public static void updateVolumeSwitch(FloatingDetailsScreen floatingDetailsScreen, int state) {
        if (floatingDetailsScreen.presenter != null) {
            SwitchItem volumeItem = floatingDetailsScreen.presenter.switchesAdapter.findItemById(5);
            if (state != volumeItem.state) {
                volumeItem.state = state;
                volumeItem.icon = getVolumeIcon(floatingDetailsScreen, state);
                floatingDetailsScreen.presenter.switchesAdapter.updateItem(5);
            }
        }
    }

    /**
     * Support depends only on whether BatteryCard reports a battery; the context is not read.
     */
    public static boolean isPowerSaveSupported(Context context) {
        return BatteryCard.isBatteryAvailable();
    }

    public static Drawable getBatteryIcon(Context context) {
        Drawable icon = SwitchStateReader.getMutatedDrawable(context, DrawableResIds.fw_ic_battery);
        SwitchStateReader.tintDrawable(icon, SwitchStateReader.getColor(context, ColorResIds.fw_switches_on_color));
        return icon;
    }

    /**
     * Logs the click at level 1, opens battery settings through BatteryCard, then finishes the
     * details screen.
     */
    public static void onBatteryClick(FloatingDetailsScreen floatingDetailsScreen) {
        logError(1, "Click on Battery", null);
        BatteryCard.launchBatterySettings2();
        floatingDetailsScreen.finish();
    }

    /**
     * Always reports support, whatever context is passed.
     */
    public static boolean isSupported(Context context) {
        return true;
    }

    public static Drawable getCleanCacheIcon(Context context) {
        Drawable icon = SwitchStateReader.getMutatedDrawable(context, DrawableResIds.fw_ic_clean_cache);
        SwitchStateReader.tintDrawable(icon, SwitchStateReader.getColor(context, ColorResIds.fw_switches_on_color));
        return icon;
    }

    /**
     * On API 23 and above this opens storage settings, and below that it shows the clean-cache
     * activity with true. In both cases it then finishes the details screen.
     */
    public static void toggleTorch(FloatingDetailsScreen floatingDetailsScreen) {
        if (Build.VERSION.SDK_INT >= 23) {
            CleanCacheHelper.openStorageSettings();
        } else {
            CleanCacheHelper.showCleanCacheActivity(true);
        }
        floatingDetailsScreen.finish();
    }

    /**
     * Prefixes the message with the class name and forwards the level, text and optional exception
     * to FloatingDetailsScreen.log.
     */
    static void logError(int log, String str, Exception e) {
        FloatingDetailsScreen.log(log, "SwitchesHelper: " + str, e);
    }
}
