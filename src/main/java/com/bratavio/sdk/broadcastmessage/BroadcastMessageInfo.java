package com.bratavio.sdk.broadcastmessage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app is told about a broadcast message when it is due (BroadcastJob sends it with
 * com.qh.broadcast.ACTION_GET_BROADCAST, extra "BroadcastInfo"). type is the message's row id,
 * title the description text, detail the heading, message the link, messageType the category
 * (Alert, News, Download, Upgrade, Update License), priority 1 when the message may be retried,
 * sequence the preferred network type and timestamp the DownloadManager reference.
 */
public class BroadcastMessageInfo implements Parcelable {
    public static final Parcelable.Creator<BroadcastMessageInfo> CREATOR = new BroadcastMessageInfoCreator();

    private int type;
    private byte[] payload;
    private int messagePriority;
    private String title;
    private String message;
    private String detail;
    private String messageType;
    private int priority;
    private int sequence;
    private long timestamp = -1;

    public BroadcastMessageInfo() {
    }

    BroadcastMessageInfo(Parcel in) {
        type = in.readInt();
        payload = in.createByteArray();
        messagePriority = in.readInt();
        title = in.readString();
        message = in.readString();
        detail = in.readString();
        messageType = in.readString();
        priority = in.readInt();
        sequence = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeByteArray(payload);
        out.writeInt(messagePriority);
        out.writeString(title);
        out.writeString(message);
        out.writeString(detail);
        out.writeString(messageType);
        out.writeInt(priority);
        out.writeInt(sequence);
        out.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setMessagePriority(int messagePriority) {
        this.messagePriority = messagePriority;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "BroadcastMessageInfo{type=" + type + ", messageType=" + messageType + ", detail=" + detail
                + ", title=" + title + ", message=" + message + ", sequence=" + sequence + ", timestamp=" + timestamp + "}";
    }
}
