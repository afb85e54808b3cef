/*
 * Holds one push request record: its id, request type, value and token, status, error code, date
 * and response value, with plain getters and setters. Both constructors assign through the
 * setters, so any logic added to a setter also runs at construction. toString prints every field.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.rdm.push.PushStatus;

public class PushEntry {
	
	private long pushId;
	private String requestType;
	private String requestValue;
	private String requestToken;
	private PushStatus status;
	private String errorCode;
	/**
	 * Stored as a raw long; the class applies no unit or conversion.
	 */
	private long date;
	private String responseValue;
	
	/**
	 * Leaves pushId at 0 and leaves errorCode and responseValue at null.
	 */
	public PushEntry(String requestType, String requestValue,
			String requestToken, PushStatus status, long date) {
		setRequestType(requestType);
		setRequestValue(requestValue);
		setRequestToken(requestToken);
		setStatus(status);
		setDate(date);
	}
	
	
	/**
	 * Sets all eight fields, including the id, error code and response value that the shorter
	 * constructor leaves at their defaults.
	 */
	public PushEntry(long pushId, String requestType, String requestValue,
			String requestToken, PushStatus status, String errorCode, long date, String responseValue) {
		
		setPushId(pushId);
		setRequestType(requestType);
		setRequestValue(requestValue);
		setRequestToken(requestToken);
		setStatus(status);
		setErrorCode(errorCode);
		setDate(date);
		setResponseValue(responseValue);
	}
	

	public long getPushId() {
		return pushId;
	}


	public void setPushId(long pushId) {
		this.pushId = pushId;
	}


	public String getRequestType() {
		return requestType;
	}


	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}


	public String getRequestValue() {
		return requestValue;
	}


	public void setRequestValue(String requestValue) {
		this.requestValue = requestValue;
	}


	public String getRequestToken() {
		return requestToken;
	}


	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}


	public PushStatus getStatus() {
		return status;
	}


	public void setStatus(PushStatus status) {
		this.status = status;
	}


	public String getErrorCode() {
		return errorCode;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public long getDate() {
		return date;
	}


	public void setDate(long date) {
		this.date = date;
	}

	public String getResponseValue() {
		return responseValue;
	}


	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}


	/**
	 * Null fields appear as the text null, and the date prints as its raw long value.
	 */
	@Override
	public String toString() {
		return "PushEntry [pushId=" + pushId + ", requestType=" + requestType
				+ ", requestValue=" + requestValue + ", requestToken="
				+ requestToken + ", status=" + status + ", errorCode="
				+ errorCode + ", date=" + date + ", responseValue="
				+ responseValue + "]";
	}

}
