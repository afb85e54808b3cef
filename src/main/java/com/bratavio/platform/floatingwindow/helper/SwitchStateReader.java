/*
 * Static helpers for a floating quick-settings window. They read and change Wi-Fi, Bluetooth,
 * mobile data, torch, screen brightness and ringer mode, open the matching system settings
 * screens, and check permissions and the foreground app. Each toggle or cycle method first reads
 * the current state through a getter in this class, then picks the next value and passes it to a
 * setter that delegates to a utility library. The torch is the only shared state: a static Camera
 * stays open while the light is on, so toggleTorch and isTorchOn depend on the same field. Every
 * settings launcher catches any exception from starting the activity and logs it rather than
 * letting it propagate.
 */
package com.bratavio.platform.floatingwindow.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.AudioUtils;
import com.bratavio.lib.apps.util.BluetoothUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.MobileDataHelper;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.floatingwindow.FloatingWindowStrings;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.utils.ToastUtils;

public class SwitchStateReader
{
	/**
	 * Non-null exactly while toggleTorch has the torch lit; toggleTorch sets it back to null after
	 * switching off or after any failure, so isTorchOn can rely on it alone.
	 */
	private static Camera torchCamera;
	private static String foregroundPackage = "";

    static
    {
        torchCamera = null;
    }

    public SwitchStateReader()
    {
    }

    public static Drawable getMutatedDrawable(Context context, int drawableResId)
    {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // mutate() gives this drawable its own state, so a later tint does not spread to other
        // drawables loaded from the same resource; wrap makes setTint work on older API levels.
        return DrawableCompat.wrap(Build.VERSION.SDK_INT >= 8 ? drawable.mutate() : drawable);
    }

    public static void tintDrawable(Drawable drawable, int colour)
    {
        DrawableCompat.setTint(drawable, colour);
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int colour)
    {
        // The icon is mutated before tinting, so tinting it leaves other uses of the same resource
        // unchanged.
        Drawable icon = getMutatedDrawable(context, drawableResId);
        tintDrawable(icon, colour);
        return icon;
    }

    public static boolean isSupported()
    {
        return true;
    }

    public static void setViewBackground(View view, Drawable background)
    {
        // setBackground only exists from API 16, so older devices use the older
        // setBackgroundDrawable call.
        if(Build.VERSION.SDK_INT < 16)
            view.setBackgroundDrawable(background);
        else
            view.setBackground(background);
    }

    public static boolean setWifiEnabled(Context context, boolean enabled)
    {
        return WifiHelper.setWifiEnabled2(context, enabled);
    }

    public static boolean toggleWifi(Context context)
    {
        boolean ret = false;
        // The constants are WifiManager states: 3 is enabled and 1 is disabled; enabling,
        // disabling and unknown states fall to the default branch and leave Wi-Fi untouched.
        int wifiState = getWifiState(context);
        switch(wifiState)
        {
        case 3: // WIFI_STATE_ENABLED
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Disabling wifi");
            ret = setWifiEnabled(context, false);
            break;

        case 1: // WIFI_STATE_DISABLED
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Enabling wifi");
            ret = setWifiEnabled(context, true);
            break;

        default:
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Failed to toggle wifi: wifi is not in enabled of disabled state");
            break;
        }
        // Returns the setter's result, or false when Wi-Fi was in a transitional or unknown state.
        return ret;
    }

    public static int getWifiState(Context context)
    {
        return WifiHelper.getWifiState2(context);
    }

    public static boolean openWifiSettings(Context context)
    {
        boolean ret = true;
        try
        {
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Launching system wifi settings screen");
            context.startActivity(UiUtils.getWifiSettingsIntent(context, false, 0x10000000));
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching system wifi settings screen", ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Whether the device has Bluetooth at all; the Bluetooth switch is only offered then.
     */
    public static boolean isBluetoothSupported()
    {
        // getDefaultAdapter returns null on devices without Bluetooth hardware.
        return android.bluetooth.BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled()
    {
        return BluetoothUtils.isBluetoothAvailable();
    }

    public static boolean setBluetoothEnabled(boolean enabled)
    {
        return BluetoothUtils.setBluetoothEnabled(enabled);
    }

    public static int getBluetoothState()
    {
        // Stays -1 when there is no adapter (the null dereference is caught below) or when reading
        // the state throws, so callers see -1 as "unknown".
        int btState = -1;
        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            btState = btAdapter.getState();
            // This debug line is written only when OptimizationHelper.isFeatureEnabled() is true;
            // other getters in this class gate their debug logs the same way.
            if(OptimizationHelper.isFeatureEnabled())
                LogHelper.log("FLOATING_WINDOW", 3, "FloatingWindowHelper: Bluetooth state = " + btState);
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Failed to get bluetooth state.", ex);
        }
        return btState;
    }

    public static boolean toggleBluetooth()
    {
        boolean ret = false;
        int btState = getBluetoothState();
        // The transitional states 11 (turning on) and 13 (turning off) and the -1 error value all
        // reach the default branch, so the method returns false without acting.
        switch(btState)
        {
        case 12: // STATE_ON
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Disabling bluetooth");
            ret = setBluetoothEnabled(false);
            break;

        case 10: // STATE_OFF
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Enabling bluetooth");
            ret = setBluetoothEnabled(true);
            break;

        default:
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Failed to toggle bluetooth: bluetooth is not in ON or OFF state");
            break;
        }
        return ret;
    }

    public static boolean openBluetoothSettings(Context context)
    {
        boolean ret = true;
        try
        {
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Launching system bluetooth settings screen");
            context.startActivity(UiUtils.getBluetoothSettingsIntent(context, false, 0x10000000));
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching system bluetooth settings screen", ex);
            ret = false;
        }
        return ret;
    }

    public static boolean isPreLollipop()
    {
        return Build.VERSION.SDK_INT < 21;
    }

    public static boolean setMobileDataEnabled(Context context, boolean enabled)
    {
        // Only enabling is refused without a SIM or in airplane mode; a request to disable is
        // always passed on to MobileDataHelper.
        if(enabled && (!isSimPresent(context) || isAirplaneModeOn(context)))
        {
            LogHelper.log("FLOATING_WINDOW", 5, "FloatingWindowHelper: Sim Not Present Or Airplane Mode. Hence, not toggling mobile data");
            return false;
        } else
        {
            return MobileDataHelper.setMobileDataEnabled(context, enabled);
        }
    }

    public static boolean isMobileDataEnabled(Context context)
    {
        // Without a SIM or in airplane mode, data is reported as off no matter what
        // MobileDataHelper would say.
        if(isSimPresent(context) && !isAirplaneModeOn(context))
        {
            return MobileDataHelper.isMobileDataEnabled(context);
        } else
        {
            if(OptimizationHelper.isFeatureEnabled())
                LogHelper.log("FLOATING_WINDOW", 3, "FloatingWindowHelper: Sim Not Present Or Airplane Mode. Hence mobile data is off");
            return false;
        }
    }

    public static void toggleMobileData(Context context)
    {
        // With no SIM, isMobileDataEnabled gives false, so enable becomes true;
        // setMobileDataEnabled then refuses it. The result is ignored, so the caller gets no sign
        // of this.
        boolean enable = !isMobileDataEnabled(context);
        LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Toggling mobile data to : " + enable);
        setMobileDataEnabled(context, enable);
    }

    public static boolean isAirplaneModeOn(Context context)
    {
        return SystemSettingsHelper.isAirplaneModeOn(context);
    }

    public static boolean openMobileDataSettings(Context context)
    {
        boolean ret;
        ret = true;
        LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Launching system mobile data settings screen");
        try
        {
            // If the data usage screen cannot be started, the general wireless settings screen is
            // tried next. The method returns false only when both launches throw.
            context.startActivity(UiUtils.getDataUsageSettingsIntent(context, false, 0x10000000));
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching system mobile data settings screen", ex);
            // Fall back to the general wireless settings screen
            try
            {
                Intent settingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");
                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, needed when startActivity is called
                // from a Context that is not an Activity.
                settingsIntent.addFlags(0x10000000);
                context.startActivity(settingsIntent);
            }
            catch(Exception e2)
            {
                LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching system mobile data settings screen", e2);
                ret = false;
            }
        }
        return ret;
    }

    public static boolean hasCameraAccess(Context context)
    {
        boolean isFrontCameraAvailable;
        // Runtime permissions exist from API 23; on older versions the install-time grant is taken
        // as given, so only the front-camera check remains.
        if(android.os.Build.VERSION.SDK_INT >= 23)
            isFrontCameraAvailable = PermissionUtil.hasAllPermissions(new String[] {
                "android.permission.CAMERA"
            });
        else
            isFrontCameraAvailable = true;
        // Both conditions must hold: the CAMERA permission and a front camera. The device check is
        // skipped when the permission is missing.
        if(isFrontCameraAvailable)
            isFrontCameraAvailable = DeviceInfo.hasFrontCamera(context);
        return isFrontCameraAvailable;
    }

    public static boolean isNotificationPolicyGranted(Context context)
    {
        // Below API 24 this always returns true. From API 24 it is true unless getRingerMode
        // reports mode 0.
        return android.os.Build.VERSION.SDK_INT < 24 || getRingerMode(context) != 0;
    }

    public static boolean isTorchOn()
    {
        return torchCamera != null;
    }

    /**
     * Returns true only when the torch was just switched on. Switching off and every failure
     * return false, so a caller cannot tell a successful "off" from an error by the result alone.
     */
    public static boolean toggleTorch()
    {
        boolean ret;
        ret = true;
        try
        {
            if(torchCamera != null)
            {
                LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Turning torch OFF");
                android.hardware.Camera.Parameters parameters = torchCamera.getParameters();
                // The flash is turned off before the preview stops and the camera is released; the
                // field is cleared afterwards so the next call takes the "on" branch.
                parameters.setFlashMode("off");
                torchCamera.setParameters(parameters);
                torchCamera.stopPreview();
                torchCamera.release();
                torchCamera = null;
                ret = false;
                LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Turned torch OFF");
            } else
            {
                LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Turning torch ON");
                torchCamera = Camera.open();
                // Attaches an off-screen texture as the preview target, so the preview can start
                // without any view on screen.
                if(android.os.Build.VERSION.SDK_INT >= 11)
                    torchCamera.setPreviewTexture(new SurfaceTexture(0));
                android.hardware.Camera.Parameters parameters = torchCamera.getParameters();
                parameters.setFlashMode("torch");
                torchCamera.setParameters(parameters);
                // The camera stays open and previewing for as long as the torch is lit; releasing
                // it happens only in the "off" branch or on failure.
                torchCamera.startPreview();
                LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Turned torch ON");
            }
        }
        catch(Exception e)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Unable to toggle torch", e);
            // Camera.open may have succeeded before a later step threw, so the half-opened camera
            // is released here to avoid holding it. Clearing the field afterwards keeps isTorchOn
            // reporting "off".
            if(torchCamera != null)
            {
                try
                {
                    torchCamera.release();
                }
                catch(Exception releaseEx)
                {
                    LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Unable to release torch camera", releaseEx);
                }
            }
            torchCamera = null;
            ToastUtils.showToastResource(FloatingWindowStrings.fw_failed_to_toggle_torch, 1000);
            ret = false;
        }
        return ret;
    }

    public static boolean canAdjustBrightness(Context context)
    {
        return DeviceInfo.isAutoBrightnessSupported(context);
    }

    public static boolean isAutoBrightnessOn(Context context)
    {
        // Reads Settings.System screen_brightness_mode; -1 is the default when the setting is
        // missing, and that counts as not automatic.
        int adjustMode = android.provider.Settings.System.getInt(context.getContentResolver(), "screen_brightness_mode", -1);
        if(OptimizationHelper.isFeatureEnabled())
            LogHelper.log("FLOATING_WINDOW", 3, "FloatingWindowHelper: Auto brightness mode = " + adjustMode);
        // 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC; 0 (manual) and the -1 default both give false.
        boolean ret = adjustMode == 1;
        return ret;
    }

    public static boolean setAutoBrightness(Context context, boolean enabled)
    {
        boolean ret = false;
        try
        {
            // Writes 1 for automatic and 0 for manual. putInt returns false when the write did not
            // happen, and an exception (for example a missing WRITE_SETTINGS grant) also leaves
            // ret false.
            int adjustMode = enabled ? 1 : 0;
            ret = android.provider.Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", adjustMode);
            if(!ret)
                LogHelper.log("FLOATING_WINDOW", 5, "FloatingWindowHelper: Failed to set auto brightness to " + enabled);
            else
                LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Set auto brightness to " + enabled);
        }
        catch(Exception e)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error setting brightness", e);
        }
        return ret;
    }

    public static boolean setBrightnessLevel(Context context, int percentage)
    {
        return SystemSettingsHelper.setScreenBrightness(context, percentage);
    }

    public static int getBrightness(Context context)
    {
        return SystemSettingsHelper.getScreenBrightness(context);
    }

    // -1 stands for auto brightness, otherwise one of the steps 10, 127 or 255
    public static int getBrightnessStep(Context context)
    {
        // Auto mode is reported only when the device supports it and it is switched on. Otherwise
        // the raw brightness is bucketed, for example 89 gives 10, 100 gives 127, and 180 or more
        // gives 255.
        if(canAdjustBrightness(context) && isAutoBrightnessOn(context))
            return -1;
        int brightness = getBrightness(context);
        if(brightness < 90)
            return 10;
        return brightness >= 180 ? 255 : 127;
    }

    /**
     * Cycles auto (-1) to 10, then 127, then 255, then back to auto, or to 10 when auto brightness
     * is unsupported. Returns the step it aimed for, not a value read back, and ignores whether
     * the setter succeeded.
     */
    public static int cycleBrightnessStep(Context context)
    {
        int brightnessMode;
        switch(getBrightnessStep(context))
        {
        case -1:
            brightnessMode = 10;
            // Passes the raw step value 10 to setBrightnessLevel; auto mode is not switched off
            // here.
            setBrightnessLevel(context, brightnessMode);
            break;

        case 10:
            brightnessMode = 127;
            setBrightnessLevel(context, brightnessMode);
            break;

        case 127:
            brightnessMode = 255;
            setBrightnessLevel(context, brightnessMode);
            break;

        case 255:
            // After 255 the cycle goes back to automatic only on devices that support it;
            // otherwise it wraps to the lowest step.
            if(canAdjustBrightness(context))
            {
                brightnessMode = -1;
                setAutoBrightness(context, true);
            } else
            {
                brightnessMode = 10;
                setBrightnessLevel(context, brightnessMode);
            }
            break;

        default:
            brightnessMode = 127;
            break;
        }
        return brightnessMode;
    }

    public static boolean openBrightnessSettings(Context context)
    {
        boolean ret = true;
        try
        {
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Launching system brightness settings screen");
            context.startActivity(UiUtils.getDisplaySettingsIntent(context, false, 0x10000000));
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching system brightness settings screen", ex);
            ret = false;
        }
        return ret;
    }

    public static int getRingerMode(Context context)
    {
        return AudioUtils.getRingerMode2(context);
    }

    public static void setRingerModeVibrate(Context context)
    {
        // Each of these wrappers passes a fixed code to setRingerMode: vibrate uses 2, normal uses
        // 1 and silent uses 0. These codes are what cycleRingerMode compares against.
        setRingerMode(context, 2);
    }

    public static void setRingerModeNormal(Context context)
    {
        setRingerMode(context, 1);
    }

    public static void setRingerModeSilent(Context context)
    {
        setRingerMode(context, 0);
    }

    public static void setRingerMode(Context context, int mode)
    {
        try
        {
            // Any exception from AudioUtils is logged and swallowed, so callers such as
            // cycleRingerMode carry on and read back whatever mode is now set.
            AudioUtils.setRingerMode2(context, mode);
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Set Ringer mode = " + mode);
        }
        catch(Exception e)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: setRingerMode : ", e);
        }
    }

    public static int cycleRingerMode(Context context)
    {
        // From mode 1, API 24 and later go to vibrate (2) and older versions go to silent (0).
        // From 0 the next mode is vibrate (2). Any other value resets to normal (1).
        switch(getRingerMode(context))
        {
        case 1:
            if(android.os.Build.VERSION.SDK_INT >= 24)
                setRingerModeVibrate(context);
            else
                setRingerModeSilent(context);
            break;

        case 0:
            setRingerModeVibrate(context);
            break;

        default:
            setRingerModeNormal(context);
            break;
        }
        // The mode is read again after setting, so the caller gets the actual result even if the
        // set call failed and was swallowed.
        return getRingerMode(context);
    }

    public static boolean openVolumeSettings(Context context)
    {
        boolean ret = true;
        try
        {
            LogHelper.log("FLOATING_WINDOW", 1, "FloatingWindowHelper: Launching system volume settings screen");
            context.startActivity(UiUtils.getSoundSettingsIntent(context, false, 0x10000000));
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching system volume settings screen", ex);
            ret = false;
        }
        return ret;
    }

    public static boolean isSimPresent(Context context)
    {
        boolean hasSim;
        // Without READ_PHONE_STATE this reports no SIM. Mobile data then shows as off and cannot
        // be enabled through setMobileDataEnabled.
        if(PermissionUtil.hasAllPermissions(new String[] {
    "android.permission.READ_PHONE_STATE"
}))
        {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
            // A SIM counts as present when TelephonyInfo reports an IMSI.
            hasSim = telephonyInfo.hasImsi();
        } else
        {
            hasSim = false;
        }
        return hasSim;
    }

    public static void openAppInfoSettings(Context context, String packageName)
    {
        try
        {
            context.startActivity(UiUtils.getAppDetailsIntent(context, packageName, false, 0x10000000));
        }
        catch(Exception ex)
        {
            LogHelper.logException("FLOATING_WINDOW", 5, "FloatingWindowHelper: Error launching app info screen.", ex);
        }
    }

    public static boolean hasOverlayPermissions()
    {
        // All four permissions must be granted; if any one is missing the result is false.
        boolean hasPermission = PermissionUtil.hasAllPermissions(new String[] {
    "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.PACKAGE_USAGE_STATS", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_SETTINGS"
}
        );
        LogHelper.log("FLOATING_WINDOW", 3, "FloatingWindowHelper: Lollipop Permissions for floating window granted = " + hasPermission);
        return hasPermission;
    }

    public static String getCurrentPackage()
    {
        return OptimizationHelper.getForegroundApp();
    }

    public static String getCurrentPackageName(Context context)
    {
        return OptimizationHelper.getHomescreenApp(context);
    }

    public static boolean isHomescreenForeground(Context context)
    {
        // Compares the current foreground app with the package returned by
        // OptimizationHelper.getHomescreenApp.
        return isForegroundPackage(context, getCurrentPackage());
    }

    public static boolean isForegroundPackage(Context context, String foregroundPackage)
    {
        String currPackage = getCurrentPackageName(context);
        boolean foregroundHomescreen;
        // If either package name is null the method returns true, so an unknown foreground or
        // homescreen is treated as a match. For example, a null foreground app with launcher
        // package "x" still gives true.
        if(foregroundPackage != null && currPackage != null)
        {
            foregroundHomescreen = foregroundPackage.equals(currPackage);
            LogHelper.log("FLOATING_WINDOW", 1, "isForegroundHomescreen = " + foregroundHomescreen);
        } else
        {
            foregroundHomescreen = true;
        }
        return foregroundHomescreen;
    }

    public static int getColor(Context context, int id)
    {
        return context.getResources().getColor(id);
    }

    public static ViewPropertyAnimator animateView(View view)
    {
        // From API 16 withLayer renders the view into a hardware layer for the duration of the
        // animation; earlier versions get the plain animator.
        return android.os.Build.VERSION.SDK_INT < 16 ? view.animate() : view.animate().withLayer();
    }

}
