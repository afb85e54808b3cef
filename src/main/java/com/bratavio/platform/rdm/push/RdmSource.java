package com.bratavio.platform.rdm.push;

/**
 * Log levels range from 1 to 7. Level values are also given for none and all, with the default
 * equal to none.
 */
public class RdmSource
{
    public static int minLogLevel = 1;
    public static int maxLogLevel = 7;

    public static int levelNone = 0;
    public static int levelDefault = 0;
    public static int levelAll = 9;
}
