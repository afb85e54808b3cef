/*
 * Holds integer identifier constants, three of which get their values in the static block below.
 */
package com.bratavio.platform.appaccess;

public final class AppAccessPluralIds {

    public static final int app_lock;
    public static final int menu_intruder;
    public static final int day = 2131755009;
 
    public static final int notification_intruder_description;

    static {
        // Each blank final field must be assigned exactly once here, or the class will not
        // compile.
        app_lock = 2131755008;
        menu_intruder = 2131755011;
        notification_intruder_description = 2131755016;
    }
}
