package com.bratavio.sdk.callblock.contacts;

public class CallBlockHelper
{
    public static void showMessage(String _number)
    {
        // The SingleShotObserver is created and not kept.
        new SingleShotObserver(_number);
    }
}
