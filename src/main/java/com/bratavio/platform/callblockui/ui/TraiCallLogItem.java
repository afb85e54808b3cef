package com.bratavio.platform.callblockui.ui;

/**
 * Holds one TRAI call log row. It has no setters, so fields keep their constructor values, and no
 * argument is checked for null.
 */
public class TraiCallLogItem {
   private String contactName;
   private String contactNumber;
   private long contactTimeStamp;
   private String uid;
   private boolean blocked;


   public TraiCallLogItem(String contactName, String contactNumber, long contactTimeStamp, String uid, boolean blocked) {
      this.contactName = contactName;
      this.contactNumber = contactNumber;
      this.contactTimeStamp = contactTimeStamp;
      this.uid = uid;
      this.blocked = blocked;
   }

   public String getContactName() {
      return this.contactName;
   }

   public String getContactNumber() {
      return this.contactNumber;
   }

   public long getContactTimeStamp() {
      return this.contactTimeStamp;
   }

   public String getUid() {
      return this.uid;
   }

   public boolean isBlocked() {
      return this.blocked;
   }

   @Override
   public String toString() {
      // The blocked flag does not appear in this text.
      return "TRAICallLogListItem{contactName=\'"+this.
            contactName+"\'contactNumber=\'"+this.
            contactNumber+"\', contactTimeStamp=\'"+this.
            contactTimeStamp+"\', uid=\'"+this.
            uid+"\'}";
   }
}
