/*
 * Plain flag holder whose fields all default to false; PhoneStateReceiver reads
 * internationalCheckEnabled and rejectCallsEnabled through CallBlockerSdk.getConfig().
 */
package com.bratavio.sdk.callblock;

public class CallBlockConfig
{

    public boolean contactCleanupEnabled;
    public boolean callLogCleanupEnabled;
    public boolean contactMonitorEnabled;
    public boolean rejectCallsEnabled;
    
    public boolean seriesBlockEnabled;
    
    public boolean internationalCheckEnabled;
    public boolean countryCheckEnabled;
    public boolean internationalBlockEnabled;
       
}
