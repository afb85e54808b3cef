/*
 * Holds one contact row for the vault screens: name, photo key, number, date string, a selected
 * flag and two int source values. Only sourceType and sourceId have setters, and the other fields
 * are fixed at construction. PhotoUpdateRunnable therefore swaps in whole entries instead of
 * editing them.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

class ContactEntry extends ConfigFlags
{
   private boolean selected;
   private String  name;
   private String  photoKey;
   private String  number;
   /**
    * Package-visible, unlike the other fields.
    */
   String        date;
   private int     sourceType;
   private int     sourceId;

   public void setSourceType(int i)
   {
      this.sourceType = i;
   }

   public void setSourceId(int i)
   {
      this.sourceId = i;
   }

   ContactEntry(String name, String photoKey, String number, String date, boolean selected, int sourceType, int sourceId)
   {
      this.name = name;
      this.photoKey = photoKey;
      this.number = number;
      this.date = date;
      this.selected = selected;
      this.sourceType = sourceType;
      this.sourceId = sourceId;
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

   public String getDate()
   {
      return this.date;
   }

   public int getSourceType()
   {
      return this.sourceType;
   }

   public int getSourceId()
   {
      return this.sourceId;
   }
}
