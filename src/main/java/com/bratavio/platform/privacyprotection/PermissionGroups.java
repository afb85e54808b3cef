/*
 * Holds fixed lists of Android permission names that callers can use as a group.
 */
package com.bratavio.platform.privacyprotection;

/**
 * Groups of Android permissions used by the privacy protection features.
 */

public class PermissionGroups {
	
	/**
	 * Same call entries as callPermissions, in the same order, with WRITE_CONTACTS first; edit
	 * both together.
	 */
	public static final String[] contactsAndCallPermissions = new String[] {
			"android.permission.WRITE_CONTACTS",
			"android.permission.WRITE_CALL_LOG",
			"android.permission.PROCESS_OUTGOING_CALLS",
			"android.permission.CALL_PHONE"
		};
	
	public static final String[] callPermissions = new String[] {
		"android.permission.WRITE_CALL_LOG",
		"android.permission.PROCESS_OUTGOING_CALLS",
		"android.permission.CALL_PHONE"
	};

}
