package com.bratavio.platform.utils;

/**
 * Names user-entry fields, plus NO_MATCH.
 */
public enum ErrorCode {
	USER_NAME, PASSWORD, CONFIRM_PASSWORD, PHONE_NUMBER, EMAIL_ID, 
		CONFIRM_EMAIL_ID, PRODUCT_KEY, RENEWAL_KEY, SMS_NUMBER, NO_MATCH, INVOICE_NUMBER, STORE_ID, STATE, 
			INVOICE_DATE, BIRTH_DATE, CITY;
}
