/*
 * Turns a vCard phone property into a phone entry on the target VCardContact. Each parameter, with
 * any TYPE= prefix stripped, is matched case-insensitively to an Android Phone type constant.
 * Later parameters overwrite earlier ones, while CELL, FAX and PAGER combine with a preceding
 * HOME, WORK or OTHER. The chosen type code is passed as a string, with a custom label taken from
 * an unrecognized parameter.
 */
package com.bratavio.lib.vcard;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Vector;

class PhoneTypeHandler implements PropertyHandler {
	final VCardContact target;

	PhoneTypeHandler(VCardContact target) {
		this.target = target;
	}
	
	@Override
	public void handle(String name, Vector<String> params, String value) {
		value = ContactVcfHelper.unescapeSemicolon(value);
		String name2 = null;
		int itype = -1;
		for (String param : params) {
			String[] keyValue = param.split("=");
			if (keyValue.length>1) {
				if (keyValue[0].equalsIgnoreCase("TYPE")) {
					// "TYPE=HOME" is matched on "HOME". Any other key=value text is matched whole,
					// so it usually reaches the custom branch.
					param = keyValue[1];
				}
			}
			
			if (param.equalsIgnoreCase("HOME")) {
				itype = Phone.TYPE_HOME;
			} else if (param.equalsIgnoreCase("WORK")) {
				itype = Phone.TYPE_WORK;
			} else if (param.equalsIgnoreCase("CELL")) {
				// Order matters: WORK then CELL gives TYPE_WORK_MOBILE, but CELL then WORK ends as
				// TYPE_WORK.
				if (itype == Phone.TYPE_WORK) {
					itype = Phone.TYPE_WORK_MOBILE;
				} else{
					itype = Phone.TYPE_MOBILE;
				}
			} else if (param.equalsIgnoreCase("FAX")) {
				// FAX without a preceding HOME, WORK or OTHER leaves the type unchanged, so a lone
				// FAX passes "-1".
				if (itype == Phone.TYPE_HOME) {
					itype = Phone.TYPE_FAX_HOME;
				} else if (itype == Phone.TYPE_WORK) {
					itype = Phone.TYPE_FAX_WORK;
				} else if (itype == Phone.TYPE_OTHER) {
					itype = Phone.TYPE_OTHER_FAX;
				}
			} else if (param.equalsIgnoreCase("PAGER")) {
				if (itype == Phone.TYPE_WORK) {
					itype = Phone.TYPE_WORK_PAGER;
				} else {
					itype = Phone.TYPE_PAGER;
				}
			} else if (param.equalsIgnoreCase("OTHER")) {
				itype = Phone.TYPE_OTHER;
			} else if (param.equalsIgnoreCase("PREF")) {
				// preference flag does not change the type
			} else if (param.equalsIgnoreCase("ASSISTANT")) {
				itype = Phone.TYPE_ASSISTANT;
			} else if (param.equalsIgnoreCase("CALLBACK")) {
				itype = Phone.TYPE_CALLBACK;
			} else if (param.equalsIgnoreCase("CAR")) {
				itype = Phone.TYPE_CAR;
			} else if (param.equalsIgnoreCase("COMPANY_MAIN")) {
				itype = Phone.TYPE_COMPANY_MAIN;
			} else if (param.equalsIgnoreCase("ISDN")) {
				itype = Phone.TYPE_ISDN;
			} else if (param.equalsIgnoreCase("MAIN")) {
				itype = Phone.TYPE_MAIN;
			} else if (param.equalsIgnoreCase("MMS")) {
				itype = Phone.TYPE_MMS;
			} else if (param.equalsIgnoreCase("RADIO")) {
				itype = Phone.TYPE_RADIO;
			} else if (param.equalsIgnoreCase("TELEX")) {
				itype = Phone.TYPE_TELEX;
			} else if (param.equalsIgnoreCase("TTY_TDD") || param.equalsIgnoreCase("TTY_TTD")) {
				itype = Phone.TYPE_TTY_TDD;
			} else {
				// An unknown parameter becomes the label only while no type is set yet. A later
				// known type still replaces TYPE_CUSTOM, but the label is kept.
				if (itype == -1) {
					itype = Phone.TYPE_CUSTOM;
					name2 = ContactVcfHelper.unescapeSemicolon(param);
				}
			}
		}

		// With no parameters the type code is "-1" and the label is null.
		target.addPhone(value, Integer.toString(itype), name2);
	}
}
