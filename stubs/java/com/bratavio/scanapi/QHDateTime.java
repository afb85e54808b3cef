package com.bratavio.scanapi;

/**
 * Stand-in for the native scan engine's date holder (libscanapi.so, not shipped): the date of the
 * signature database.
 */
public class QHDateTime {
    public short shYear;
    public short shMonth;
    public short shDay;
    public short shHour;
    public short shMinute;
    public short shSecond;
    public short shMilliseconds;
}
