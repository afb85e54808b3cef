/*
 * Tells whether the running device reports an Android API level below 19.
 */
package com.bratavio.sdk.contactsvault;

import android.os.Build;

class LegacyDeviceCheck
{

    LegacyDeviceCheck()
    {
    }

    public static boolean isLegacyDevice()
    {
        return Build.VERSION.SDK_INT < 19;
    }
}
