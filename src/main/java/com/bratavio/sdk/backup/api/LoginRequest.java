/*
 * Builds a login request: it stores the timestamp, token and user id, then sets the path to
 * basePath plus "login", operation code 2, a JSON content type and a serialized body.
 */
package com.bratavio.sdk.backup.api;

public class LoginRequest extends BaseRequest {
public long timestamp;
public String token;
public String userId;

public LoginRequest (String basePath, long time, String t, String userIdentifier)
{
	this.timestamp = time;
	this.token = t;
	this.userId = userIdentifier;
	
	setPath(basePath + "login");
	setOperationCode(2);
	setContentType("application/json");
	// The body is serialized last, so that it sees the three fields set above.
	setBody(new LoginBodySerializer().serialize(this));
	
}

}
