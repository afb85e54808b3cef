package com.bratavio.sdk.backup.callback.calendar;

import android.content.Context;

/**
 * Source of calendar events for backup. initialize and loadEvents come before getEvent and
 * getCount, and close ends the pass.
 */
public interface CalendarDataSource {
	
	public boolean eventExists(Context context, String eventId);
	
	/**
	 * CalendarManager treats -1 as "read the next row of the loaded list".
	 */
	public Object getEvent(Context context, int currentIndex);
	
	public int getCount();
		
	public void close();


	public boolean initialize(Context context);


	public void loadEvents(Context context);
}
