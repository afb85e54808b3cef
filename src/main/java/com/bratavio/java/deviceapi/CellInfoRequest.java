/*
 * Packs cellId, lac, mcc and mnc, plus a trace time given both as a string and as milliseconds,
 * into six key/value slots; it has no endpoint of its own.
 */
package com.bratavio.java.deviceapi;

public class CellInfoRequest extends JsonMessage {

    public CellInfoRequest(String cellId, String lac, String mcc, String mnc, String traceDate,
                           Long traceDateMs) {
        super(6);
        keys[0] = "cellId";
        keys[1] = "lac";
        keys[2] = "mcc";
        keys[3] = "mnc";
        keys[4] = "traceDate";
        keys[5] = "traceDateMs";

        values[0] = cellId;
        values[1] = lac;
        values[2] = mcc;
        values[3] = mnc;
        values[4] = traceDate;
        values[5] = traceDateMs;
    }

    @Override
    public String getEndpoint() {
        return null;
    }
}
