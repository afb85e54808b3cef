/*
 * Holds six int constants named after scan and threat labels, declared alphabetically, with values
 * ascending from 2131755009 to 2131755026.
 */
package com.bratavio.platform.scan;

public final class StringIds {
    public static final int day = 2131755009;
    public static final int phone_lbl_scan_deleted_quarantined = 2131755020;
    public static final int phone_lbl_scan_restore_quarantined = 2131755021;
    public static final int threat = 2131755024;
    public static final int threats_require_action = 2131755025;
    public static final int virus = 2131755026;
}
