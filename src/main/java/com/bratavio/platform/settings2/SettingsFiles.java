/*
 * Holds int constants for settings files, each taken from a matching AnalyticsStrings field. The
 * values are ints rather than name strings. Changing an AnalyticsStrings field changes the value
 * here, and if it is a compile-time constant, callers that inlined it keep the old value until
 * they are recompiled.
 */
package com.bratavio.platform.settings2;

import com.bratavio.platform.AnalyticsStrings;

/**
 * This is class defines the names of different settings files
 */
public class SettingsFiles
{
    public final static int MAIN_SETTINGS_FILENAME= AnalyticsStrings.MAIN_SETTINGS_FILENAME;
    /**
     * The source field is spelled CALL_BLOACKER in AnalyticsStrings, and this line must keep that
     * spelling to compile.
     */
    public final static int CALL_BLOCKER_SETTINGS_FILENAME = AnalyticsStrings.CALL_BLOACKER_SETTINGS_FILENAME;  
    public final static int WHITELIST_SETTINGS_FILENAME = AnalyticsStrings.WHITELIST_SETTINGS_FILENAME;
    public final static int BLACKLIST_SETTINGS_FILENAME = AnalyticsStrings.BLACKLIST_SETTINGS_FILENAME;
    public final static int TRUSTED_SIMS_SETTINGS_FILENAME = AnalyticsStrings.TRUSTED_SIMS_SETTINGS_FILENAME;
    public final static int ANTITHEFT_SETTINGS_FILENAME = AnalyticsStrings.ANTITHEFT_SETTINGS_FILENAME;
    public final static int AUTOFEATURE_SETTINGS_FILENAME = AnalyticsStrings.AUTOFEATURE_SETTINGS_FILENAME;
    /**
     * This is separate from ANTITHEFT_SETTINGS_FILENAME and comes from its own AnalyticsStrings
     * field, so the two values can differ.
     */
    public final static int ANTITHEFT_SETTINGS_FILENAME2 = AnalyticsStrings.ANTITHEFT_SETTINGS_FILENAME2;
    public final static int ANTISPAM_SETTINGS_FILENAME = AnalyticsStrings.ANTISPAM_SETTINGS_FILENAME;
    public final static int EXCLUDED_WEBSITES_SETTINGS_FILENAME = AnalyticsStrings.EXCLUDED_WEBSITES_SETTINGS_FILENAME;
    public final static int RESTRICTED_WEBSITES_SETTINGS_FILENAME = AnalyticsStrings.RESTRICTED_WEBSITES_SETTINGS_FILENAME;
    public final static int WEBSECURITY_SETTINGS_FILENAME = AnalyticsStrings.WEBSECURITY_SETTINGS_FILENAME;
    public final static int FIREWALL_SETTINGS_FILENAME = AnalyticsStrings.FIREWALL_SETTINGS_FILENAME;
    public final static int SECURITY_ADVISER_SETTINGS_FILENAME = AnalyticsStrings.SECURITY_ADVISER_SETTINGS_FILENAME;
    /**
     * The source field's name has no separators, BLOCKKEYWORDLIST, and this constant copies it as
     * it stands.
     */
    public final static int BLOCKKEYWORDLIST_SETTINGS_FILENAME = AnalyticsStrings.BLOCKKEYWORDLIST_SETTINGS_FILENAME;
    public final static int PUSH_SETTINGS_FILENAME = AnalyticsStrings.PUSH_SETTINGS_FILENAME;
    public final static int PRIVACY_PROTECTION_SETTINGS_FILENAME = AnalyticsStrings.PRIVACY_PROTECTION_SETTINGS_FILENAME;
    public final static int PRIVATE_CONTACT_LIST_SETTINGS_FILENAME = AnalyticsStrings.PRIVATE_CONTACT_LIST_SETTINGS_FILENAME;
    public final static int BLOCKED_SERIES_SETTINGS_FILENAME = AnalyticsStrings.BLOCKED_SERIES_SETTINGS_FILENAME;
    public final static int ACTIVITY_LOG_SETTINGS_FILENAME = AnalyticsStrings.ACTIVITY_LOG_SETTINGS_FILENAME;
    /**
     * SMS_WALLET also appears in FeatureNames, but nothing in the code links this constant to that
     * entry.
     */
    public final static int SMS_WALLET_SETTINGS_FILENAME = AnalyticsStrings.SMS_WALLET_SETTINGS_FILENAME;
}
