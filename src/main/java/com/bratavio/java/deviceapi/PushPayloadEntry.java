/*
 * Mutable holder for one push payload: its payload id, push id, response type and payload text.
 * The three-argument constructor leaves payloadId at 0, while the four-argument constructor sets
 * it; both set fields through the setters, and toString prints all four.
 */
package com.bratavio.java.deviceapi;

public class PushPayloadEntry {
	private long payloadId;
	private long pushId;
	private int responseType;
	private String payload;

	/**
	 * Used when no payload id is known; payloadId keeps the default of 0.
	 */
	public PushPayloadEntry(long pushId, int responseType, String payload) {
		setPushId(pushId);
		setResponseType(responseType);
		setPayload(payload);
	}

	public PushPayloadEntry(long payloadId, long pushId, int responseType,
			String payload) {
		setPayloadId(payloadId);
		setPushId(pushId);
		setResponseType(responseType);
		setPayload(payload);
	}

	public long getPayloadId() {
		return payloadId;
	}

	public void setPayloadId(long payloadId) {
		this.payloadId = payloadId;
	}

	public long getPushId() {
		return pushId;
	}

	public void setPushId(long pushId) {
		this.pushId = pushId;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "PushPayloadEntry [payloadId=" + payloadId + ", pushId="
				+ pushId + ", responseType=" + responseType + ", payload="
				+ payload + "]";
	}
}
