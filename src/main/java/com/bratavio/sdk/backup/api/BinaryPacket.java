/*
 * Builds one byte frame for a message: an ASCII header whose first field is its own length, then
 * the body text, then an optional binary attachment. The first constructor takes an attachment and
 * leaves sequence at -1, which selects the short header. The second takes sequencing and timing
 * values but no attachment, which selects the long header. encode builds the frame from the
 * current fields, stores it in frame and returns it.
 */
package com.bratavio.sdk.backup.api;

public class BinaryPacket {
    public byte[] frame;
    public String body;
    public int extraLength;
    private String header;
    public int messageType;
    private byte[] attachment;
    public int sequence;
    public int totalParts;
    public long createdAt;
    public long updatedAt;

    /**
     * attachment must be non-null, because its length is read to set extraLength.
     */
    public BinaryPacket(int messageType, String body, byte[] attachment, String header) {
        this.messageType = messageType;
        this.body = body;
        this.attachment = attachment;
        this.extraLength = attachment.length;
        this.header = header;
        this.sequence = -1;
    }

    /**
     * attachment stays null here, so encode writes only header and body, whatever extraLength
     * says.
     */
    public BinaryPacket(int messageType, int sequence, String body, int extraLength, String header, int totalParts, long createdAt, long updatedAt) {
        this.messageType = messageType;
        this.sequence = sequence;
        this.body = body;
        this.extraLength = extraLength;
        this.header = header;
        this.totalParts = totalParts;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    // Frame: header length (at least two digits), ';'-separated header fields, body, then the optional attachment.
    public byte[] encode() {
        String headerStr;
        // A sequence of -1 marks a packet from the first constructor, whose header has only type,
        // extra length, body length and header text.
        if (this.sequence != -1) {
            headerStr = ";" + this.messageType + ";" + this.extraLength + ";" + this.body.getBytes().length + ";" + this.header + ";" + this.sequence + ";" + this.totalParts + ";" + this.createdAt + ";" + this.updatedAt;
        } else {
            headerStr = ";" + this.messageType + ";" + this.extraLength + ";" + this.body.getBytes().length + ";" + this.header;
        }
        // The length counts the header's bytes, including its leading ';'. For type 3, extraLength
        // 4, body "hi" and header "h", headerStr is ";3;4;2;h" (8 bytes), so the prefix is "08".
        int headerLength = headerStr.getBytes().length;
        String lenStr = Integer.toString(headerLength);
        // Pads lengths 0–9 to two digits; lengths of 10 or more are written as they are.
        if (headerLength <= 9) {
            lenStr = "0" + lenStr;
        }
        byte[] headerBytes = (lenStr + headerStr).getBytes();
        byte[] bodyBytes = this.body.getBytes();
        Integer.toString(this.sequence).getBytes();
        if (this.attachment != null) {
            // extraLength equals attachment.length when the first constructor set it, so the copy
            // below fits the space left.
            this.frame = new byte[headerBytes.length + this.extraLength + bodyBytes.length];
        } else {
            this.frame = new byte[headerBytes.length + bodyBytes.length];
        }
        System.arraycopy(headerBytes, 0, this.frame, 0, headerBytes.length);
        int offset = 0 + headerBytes.length;
        System.arraycopy(bodyBytes, 0, this.frame, offset, bodyBytes.length);
        int offset2 = offset + bodyBytes.length;
        if (this.attachment != null) {
            System.arraycopy(this.attachment, 0, this.frame, offset2, this.attachment.length);
        }
        return this.frame;
    }
}
