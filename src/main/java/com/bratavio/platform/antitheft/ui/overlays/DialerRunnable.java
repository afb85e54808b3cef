/*
 * Resets the device password when the overlay records that admin was enabled by the dialer, then
 * starts the anti-theft device blocker and turns on notification on SIM change.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.alerts.PrivacySettingsUtil;

class DialerRunnable implements Runnable
{
    final PhoneAtFullScreenBlockOverlay overlay;
    
    DialerRunnable(PhoneAtFullScreenBlockOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void run()
    {
        LogHelper.log("AT", 3, "AT : dialer ");
        
        // If the call with null returns false, a second call with an empty string is made; nothing
        // is reset when mAdminEnabledByDialer is false.
        if (overlay.mAdminEnabledByDialer && !PrivacySettingsUtil.setDevicePassword(null))
        {
            PrivacySettingsUtil.setDevicePassword("");
        }
        
        final AntiTheftDeviceBlocker deviceBlocker = AntiTheftDeviceBlocker.getInstance();
        deviceBlocker.onStart();
        
        AntitheftSettings atSettings = AntitheftSettings.getInstance();
        atSettings.setNotifyOnSimChangeEnabled(true);
    }
}
