/*
 * Plain holder for a phone number with extension, type code, label and country code.
 */
package com.bratavio.lib.vcard;

class PhoneRecord {
	public String number;
	public String extension;
	public String typeCode;
	public String label;
	public String countryCode;
}
