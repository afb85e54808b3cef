/*
 * Holds one call entry for the block list: values are passed once to the constructor and read back
 * through getters, while two setters update the flags.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

/**
 * Call record holder. Lookup key, display name, number and timestamp are fixed at construction;
 * only the enabled and deleted flags change later.
 */
class SeriesRecord extends ConfigFlags
{
  private String lookupKey;
  private String displayName;
  private String number;
  private long timestamp;
  private boolean enabled3;
  private boolean deleted;

  /**
   * Writes enabled3, the field isEnabled returns; the constructor sets the same field.
   */
  public void setEnabled2(boolean enabled)
  {
      this.enabled3 = enabled;
  }

  public void setDeleted(boolean deleted)
  {
      this.deleted = deleted;
  }

  /**
   * The constructor has package access, so records are only created within this package.
   */
  SeriesRecord(String lookupKey,String displayName,String number,long timestamp,boolean enabled,boolean deleted)
  {
      this.lookupKey=lookupKey;
      this.displayName=displayName;
      this.number=number;
      this.timestamp=timestamp;
      this.enabled3 = enabled;
      this.deleted =  deleted;
  }

  public String getLookupKey()
  {
      return lookupKey;
  }

  public String getDisplayName()
  {
      return displayName;
  }

  public String getNumber()
  {
      return number;
  }

  public long getTimestamp()
  {
      return timestamp;
  }

  public boolean isEnabled()
  {
      return enabled3;
  }

  public boolean isDeleted()
  {
      return deleted;
  }
}
