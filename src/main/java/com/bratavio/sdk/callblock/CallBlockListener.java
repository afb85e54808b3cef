package com.bratavio.sdk.callblock;

/**
 * Receives SDK notifications; removeCallLog here only calls the (String, int) form of
 * onCallBlocked.
 */
public interface CallBlockListener
{
    void onCountryChanged(int countryCode, String countryName);

    /**
     * Called by SDK, when call is blocked.
     * 
     * @param phoneNumber Blocked number
     * @param blockType   Type of call blocked (black list, series, international)
     */
    void onCallBlocked(String phoneNumber, int blockType);

    void onCallRejected(String phoneNumber);
    
    /**
     * Called when a user missed an international call.
     */
    void onInternationalCall(String number);

    void onInternationalReason(String number, int callLogTimestamp);
    
}
