package com.bratavio.sdk.backup.callback.calendar;

import android.content.Context;

/**
 * Maps a calendar name to an id, optionally with a fallback id.
 */
public interface CalendarIdLookup {
	
	public int resolveCalendarId(Context context, String name);
	
	public int resolveCalendarIdOrDefault(Context context, String name, int defaultId);
	
}
