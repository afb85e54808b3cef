package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

/**
 * Call record holder. Number, label, detail and timestamp are fixed at construction; only the
 * enabled and deleted flags change later.
 */
class SeriesRecord extends ConfigFlags
{
  private String number;
  private String label;
  private String detail;
  private long timestamp;
  private boolean enabled3;
  private boolean deleted;

  /**
   * Writes the same field that isEnabled reads.
   */
  public void setEnabled2(boolean enabled)
  {
      this.enabled3 = enabled;
  }

  public void setDeleted(boolean deleted)
  {
      this.deleted = deleted;
  }

  SeriesRecord(String number,String label,String detail,long timestamp,boolean enabled,boolean deleted)
  {
      this.number=number;
      this.label=label;
      this.detail=detail;
      this.timestamp=timestamp;
      this.enabled3 = enabled;
      this.deleted =  deleted;
  }

  public String getNumber()
  {
      return number;
  }

  public String getLabel()
  {
      return label;
  }

  public String getDetail()
  {
      return detail;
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
