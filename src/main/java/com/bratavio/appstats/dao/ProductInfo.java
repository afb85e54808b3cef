/*
 * Plain holder of product details in public fields; nothing is initialized, so strings start null
 * and numbers zero until assigned.
 */
package com.bratavio.appstats.dao;

public class ProductInfo {
  public String vendorName;
  public String productName;
  public String productCode;
  public int majorVersion;
  public short minorVersion;
  public String releaseDate;
  public String buildNumber;
  public String channel;
  public int patchLevel;
  public short formatVersion;
  
  public ProductInfo(){}
  
}//end of class ProductInfo
