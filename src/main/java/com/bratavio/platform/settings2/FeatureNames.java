/*
 * Holds an ordered table of feature name strings, with an empty string at index 0, so each name's
 * position in the array is fixed by its order here. Inserting or removing an entry shifts every
 * later index.
 */
package com.bratavio.platform.settings2;

/**
 * Feature names.
 */
public class FeatureNames
{
	/** Feature names constant. */
	public static final String[] FEATURE_NAMES = 
	{
		"",
		"EXPIRY",
		"VIRUS_SCAN",
		"ANTITHEFT",
		"ANTISPAM",
		"CALL_BLOCK",
		"SMS_SCAN",
		"BACKUP",
		"WEB_SECURITY",		
		"FIREWALL",		
		"VIRUS_PROTECTION",
		"UPDATE",
		"BACKUP_MONITOR",
		"NETWORK_MONITOR",
		"OPTIMIZATION",
		"PUSH_SERVICE",
		"MESSENGER_SERVICE",
		"CONTINUOUS_TRACE_SERVICE",
		"SECURE_DELETE",
		"SHARE",
		"PRIVACY_ADVISER",
		"SECURITY_ADVISER",
		"PRIVACY_PROTECTION",
		"UNINSTALL_PROTECTION",
		"PERSONAL_SECURITY",
		"WIDGET",
		"CALL_FORWARD",
		"REGISTER_TO_TRAI",
		"QUARANTINE",
		"ENHANCED_NOTIFICATION",
		"SMS_WALLET",
		"QUICKSETTINGS_NOTIFICATION",
		"STORAGE",
		"VAULT",
		"APP_ACCESS",
		"INTERNATIONAL_CALL_BLOCK",
		"GALLERY_VAULT",
		"BATTERY",
		"CLEAN_CACHE",
		"MOVE_DATA",
		"FLOATING_WINDOW",
		"BROADCAST_MESSAGE",
	    "PERMISSION_MANAGER",
	    "DOCUMENT_VAULT",
	    "SYSTEM_EVENT_NOTIFIER"
	};
	
	/**
	 * Returns the full array length, 45, which includes the empty entry at index 0, so 44 entries
	 * are named features.
	 */
	public static int getFeatureCount()
    {
        return FEATURE_NAMES.length;
    }
	
}
