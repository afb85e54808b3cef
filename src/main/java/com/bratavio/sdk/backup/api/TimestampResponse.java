/*
 * Response that fills itself, including anything parse sets on timestamp, by passing itself and
 * the JSON to LoginBodySerializer.
 */
package com.bratavio.sdk.backup.api;

public class TimestampResponse extends BaseMessage {
    public long timestamp;

    public TimestampResponse(String json) {
        new LoginBodySerializer().parse(this, json);
    }
}
