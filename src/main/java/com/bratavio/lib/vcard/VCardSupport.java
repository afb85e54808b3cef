/*
 * Static entry points for reading and importing contacts. Each call builds a fresh
 * ContactVcfHelper or VCardContact and keeps no state of its own.
 */
package com.bratavio.lib.vcard;

import android.content.Context;

public class VCardSupport {
	
	public static void init(Context ctx) {
		new ContactVcfHelper().setUpCursor(ctx);
	}
	
	public static void release() {
		new ContactVcfHelper().close();
	}
	
	public static int count() {
		return new ContactVcfHelper().getCount();
	}
	
	public static VCardContact readEntry(int indx, Context ctx) {
		return new ContactVcfHelper().getContactData2(indx, ctx);
	}
	
	/**
	 * Sets up a cursor on its own helper and closes it before converting to vCard text. Returns
	 * null when the read yields no entry.
	 */
	public static String readString(int indx, Context ctx) {
		ContactVcfHelper cv = new ContactVcfHelper();
		cv.setUpCursor(ctx);
		
		VCardContact entry = cv.getContactData2(indx, ctx);
		cv.close();

		if (entry == null)
			return null;
		
		return entry.toVCard();
	}
	
	/**
	 * Imports the text into a throwaway VCardContact and returns only the importer's int result.
	 * The parsed contact is discarded.
	 */
	public static int lookupType(String kind, Context ctx) {
		VCardContact entry = new VCardContact();
		
		return entry.importFromString(kind, ctx);
	}
	
	public static int lookupTypeAt(String key, int kind, Context ctx) {
		VCardContact entry = new VCardContact();
		return entry.importIfEnabled(key, kind, ctx);
	}
	
	public static boolean isSupported(Context ctx, String kind) {
		return ContactVcfHelper.hasContact(kind, ctx);
	}
}
