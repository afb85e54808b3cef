/*
 * Serves calendar data from VCardSupport by mapping each CalendarDataSource call onto it: getEvent
 * calls readEntry, loadEvents calls init, close calls release, eventExists calls isSupported and
 * getCount calls count.
 */
package com.bratavio.sdk.backup.callback.calendar;

import android.content.Context;

import com.bratavio.lib.vcard.VCardSupport;

public class CalendarAdapter extends VCardSupport implements CalendarDataSource {

	@Override
	public Object getEvent(Context context, int position) {
		return readEntry(position, context);
	}

	@Override
	public boolean initialize(Context context) {
		return true;
	}

	@Override
	public void loadEvents(Context context) {
		 init(context);
	}

	@Override
	public void close() {
		release();
	}

	@Override
	public boolean eventExists(Context context, String eventId) {
		return isSupported(context, eventId);
	}
	
	@Override
	public int getCount() {
		return count();
	}

}
