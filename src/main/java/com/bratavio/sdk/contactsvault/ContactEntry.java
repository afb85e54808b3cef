package com.bratavio.sdk.contactsvault;

/**
 * Contact entry per entry record in database table for protected contacts
 * This encapsulates all details pertaining to one record in the database for each protected contact
 * {@hide}
 */
public class ContactEntry {
    /**
     * Member being instance of ContactRecord class
     */
    final ContactRecord vault;
    /**
     * Private field defining the Unique Id
     */
    private String uid;
    /**
     * Private field defining the phone number
     */
    private String phoneNumber;
    /**
     * Private field defining the display name
     */
    private String displayName;
    /**
     * Private field denoting whether we imported the protected entry from phone's contact list or not
     */
    private boolean isContact;
    /**
     * Field to store the file name.
     */
    private String fileName;

    /**
     * Public constructor
     *
     * @param vault         Mandatory
     * @param uid           Optional
     * @param phoneNumber   Mandatory
     * @param displayName   Mandatory
     * @param isContact      Mandatory
     */
    public ContactEntry(ContactRecord vault, String uid, String phoneNumber, String displayName, boolean isContact, String fileName) {
        this.vault = vault;
        // A null uid becomes an empty string, so getUid never returns null. The phone number, name
        // and file name are stored as given.
        this.uid = (null == uid) ? "" : uid;
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
        this.isContact = isContact;
        // The file name is not listed in the constructor docs above. It is stored without checks
        // and may be null.
        this.fileName = fileName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * This flag has no setter, so it is fixed when the entry is created.
     */
    public boolean isContact() {
        return isContact;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return "ContactEntry{" +
                "uid='" + uid + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", fileName='" + fileName + '\'' +
                ", isContact=" + isContact +
                '}';
    }

}
