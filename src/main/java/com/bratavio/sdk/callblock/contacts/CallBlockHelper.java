package com.bratavio.sdk.callblock.contacts;

public class CallBlockHelper
{
    public static void showMessage(String _number)
    {
        // The CallRecord is created and not kept.
        new CallRecord(_number);
    }
}
