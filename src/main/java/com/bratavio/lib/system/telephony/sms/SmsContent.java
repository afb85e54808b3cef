package com.bratavio.lib.system.telephony.sms;

/**
 * One stored text message (a row of the SMS provider or of the SIM): id, address, body, date
 * (ms), type (1 inbox, 2 sent, ...), read status (1 read), service centre and, when known, the
 * contact name of the address.
 */
public class SmsContent {

    private int id;
    private String address;
    private String body;
    private long date;
    private int type;
    private int readStatus;
    private String serviceCenter;
    private String contactName;

    public SmsContent() {
    }

    SmsContent(int id, String address, String body, long date, int type, int readStatus,
            String serviceCenter, String contactName) {
        this.id = id;
        this.address = address;
        this.body = body;
        this.date = date;
        this.type = type;
        this.readStatus = readStatus;
        this.serviceCenter = serviceCenter;
        this.contactName = contactName;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getServiceCenter() {
        return serviceCenter;
    }

    public String getContactName() {
        return contactName;
    }
}
