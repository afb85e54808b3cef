package com.bratavio.sdk.backup.callback.calendar;

import android.content.Context;

import com.bratavio.lib.vcard.VCardContact;
import com.bratavio.lib.vcard.VCardSupport;

/**
 * Resolves calendar ids through VCardSupport, always passing the application context.
 */
public class CalendarIdResolver extends VCardContact implements CalendarIdLookup {
	
	@Override
	public int resolveCalendarId(Context context, String name) {
		int id = VCardSupport.lookupType( name, context.getApplicationContext() );
		return id;
	}

	/**
	 * defaultId is passed through to lookupTypeAt unchanged.
	 */
	@Override
	public int resolveCalendarIdOrDefault(Context context, String name, int defaultId ) {
		int id = VCardSupport.lookupTypeAt( name, defaultId, context.getApplicationContext() );
		return id;
	}
}
