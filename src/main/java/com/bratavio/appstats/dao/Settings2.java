package com.bratavio.appstats.dao;

/**
 * One app found on the SD card by AppInfoDao.getAppsOnSDCard: the two stored columns it reads.
 */
public class Settings2 {

    public String appName;
    public String charsetName;
}
