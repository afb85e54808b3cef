/*
 * Value holder for one log entry: a contact name, a number, a timestamp, a uid and a boolean flag
 * read through isCall. All five values are set once in the constructor. No method of the class
 * changes them afterwards, so an instance keeps what it was built with. The getters return the
 * stored values directly, and toString gives a readable form for logging.
 */
package com.bratavio.platform.callblockui.ui;

public class TraiCallLogItem {
   private String contactName;
   private String contactNumber;
   private long contactTimeStamp;
   private String uid;
   private boolean call;


   public TraiCallLogItem(String contactName, String contactNumber, long contactTimeStamp, String uid, boolean call) {
      this.contactName = contactName;
      this.contactNumber = contactNumber;
      this.contactTimeStamp = contactTimeStamp;
      this.uid = uid;
      this.call = call;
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

   public boolean isCall() {
      return this.call;
   }

   @Override
   public String toString() {
      // The call flag does not appear in this text.
      return "TRAICallLogListItem{contactName=\'"+this.
            contactName+"\'contactNumber=\'"+this.
            contactNumber+"\', contactTimeStamp=\'"+this.
            contactTimeStamp+"\', uid=\'"+this.
            uid+"\'}";
   }
}
