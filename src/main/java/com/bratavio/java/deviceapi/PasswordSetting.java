/*
 * Wraps a single password field as a one-slot JSON message.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.alerts.PushUtils;

public class PasswordSetting extends JsonMessage {

	public PasswordSetting(String pwd) {
		super(1);
		initFieldNames();

		values[0] = PushUtils.encrypt(pwd);
	}

	public PasswordSetting() {
		super(1);
		initFieldNames();
	}

	private void initFieldNames() {
		keys[0] = "pwd";
	}

	/**
	 * Returns the stored string as-is, which is the encrypted form when the object was built from
	 * a raw password.
	 */
	public String getPwd() {
		return (String)values[0];
	}

	@Override
	public String getEndpoint() {
		return null;
	}

}
