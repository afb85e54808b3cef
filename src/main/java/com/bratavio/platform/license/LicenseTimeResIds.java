/*
 * Holds two named int constants, day and phone_unit_month, for code elsewhere to use by name.
 */
package com.bratavio.platform.license;

public final class LicenseTimeResIds
{
    public static final int day = 2131755009;
    public static final int phone_unit_month = 2131755022;
}
