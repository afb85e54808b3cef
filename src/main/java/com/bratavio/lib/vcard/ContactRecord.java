/*
 * Plain holder for one contact's details, each kept as a single public string, the photo included.
 */
package com.bratavio.lib.vcard;

class ContactRecord {
	public String fullName;
	public String organization;
	public String title;
	public String photo;
	public String note;
	public String phone;
	public String email;
	public String im;
	public String address;
}
