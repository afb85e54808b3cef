/*
 * Holds one SMS log row for ContactAdapter: photo key, number, name, a timestamp in milliseconds
 * and a selected flag, the only field that changes after construction.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class SmsLogItem extends ConfigFlags
{

   /**
    * Package-visible because ContactAdapter reads it directly for its phone-number check.
    */
   String name;
   private String photoKey;
   private String number;
   private long timestamp;
   private boolean selected;

   /**
    * Arguments come as photoKey, number, name, not in field declaration order.
    */
   SmsLogItem(String photoKey, String number, String name, long timestamp, boolean selected)
   {
      this.photoKey = photoKey;
      this.number = number;
      this.timestamp = timestamp;
      this.selected = selected;
      this.name = name;
   }

   public String getName()
   {
      return this.name;
   }

   public String getPhotoKey()
   {
      return this.photoKey;
   }

   public String getNumber()
   {
      return this.number;
   }

   public long getTimestamp()
   {
      return this.timestamp;
   }

   public boolean isSelected()
   {
      return this.selected;
   }

   public void setSelected(boolean selected)
   {
      this.selected = selected;
   }
}
