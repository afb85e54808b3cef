package com.bratavio.lib.apps.util;

public class FeatureFlagsReader
{
    /**
     * Returns the current UserSwitchReceiver2.isUserForeground value; no other state is consulted.
     */
    public static final boolean isEnabled()
    {
        return UserSwitchReceiver2.isUserForeground;
    }
}
