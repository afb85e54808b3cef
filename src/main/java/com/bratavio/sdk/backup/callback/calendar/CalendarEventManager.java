/*
 * Reads device calendar events through the content resolver and turns each one into a
 * CalendarIcsSync with its attendees and reminders. loadEvents first picks the calendar ids, then
 * opens one cursor over all non-deleted events. Each loadEvent call with -1 reads and advances
 * that cursor by one row, while a real id queries that one event on its own. getCount reports the
 * open cursor's size, and close releases the cursor so that a later loadEvents can reopen it.
 * Security exceptions are logged and rethrown everywhere; other errors are logged and become null,
 * empty or false results.
 */
package com.bratavio.sdk.backup.callback.calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class CalendarEventManager extends CalendarManager {

	/**
	 * Cursor over every non-deleted event, shared by loadEvents, serial loadEvent calls, getCount
	 * and close; it is null when not open.
	 */
	private Cursor eventCursor;

	private final Uri eventsUri2; 
	private final Uri remindersUri2;

	/**
	 * Static, so the ids picked by the last loadCalendarIds call are seen by every instance and by
	 * getSelectedCalendarId.
	 */
	private static ArrayList<Integer> selectedCalendarIds;
	private final Uri attendeesUri;

	@Override
	public Object getEvent(Context context, int position) {
		return loadEvent(context, position);
	}

	/**
	 * loadEvent reads these columns by index: 0 id, 1 calendar id, 2 title, 3 description, 4
	 * location, 5 start, 6 end, 7 all-day, 8 recurrence rule, 10 has-alarm, 11 has-attendee, 12
	 * duration; it does not read index 9. Reordering them breaks those reads.
	 */
	private final String[] eventColumns2 = new String[] {Events._ID, Events.CALENDAR_ID,
			Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART,
			Events.DTEND, Events.ALL_DAY, Events.RRULE,
			Events.VISIBLE,Events.HAS_ALARM,Events.HAS_ATTENDEE_DATA,Events.DURATION };


	/**
	 * Fixes the three content URIs and gives the inherited events store a fresh Vector.
	 */
	public CalendarEventManager()
	{
		events = new Vector<CalendarIcsSync>();
		eventsUri2 = Events.CONTENT_URI;
		remindersUri2 = Reminders.CONTENT_URI;
		attendeesUri = Attendees.CONTENT_URI;
	}

	/**
	 * Returns the first selected id, or -1 when loadCalendarIds has not run or chose nothing.
	 */
	public static int getSelectedCalendarId() {
		return selectedCalendarIds != null && selectedCalendarIds.size() != 0 ? selectedCalendarIds.get(0) : -1;
	}

	/**
	 * An eventId of -1 reads the row under eventCursor and then advances it. Any other value
	 * queries that single event. On a non-security error null is returned.
	 */
	@Override
	public CalendarIcsSync loadEvent(Context context, int eventId) {

		// One of the two branches below fills these locals; when a queried id has no row,
		// location, allDay, recurrenceRule and both flags keep these defaults.
		int id ;
		int calId ;
		String title;
		String description;
		String location = null;
		long dtstart;
		long dtend;
		int allDay = 0;
		String recurrenceRule = null;
		int hasAlarm=0;
		int hasAttendee =0;	
		String duration;
		
	
		try
		{	

			// Serial reads depend on loadEvents having opened and positioned the cursor. Past the
			// last row the reads throw, the error is caught below, and null is returned.
			if (eventId == -1) { //check if we are just doing serial read
				if (eventCursor == null) {
					return null;
				}

				id = eventCursor.getInt(0);
				calId = eventCursor.getInt(1);
				title = eventCursor.getString(2);
				description = eventCursor.getString(3);
				location = eventCursor.getString(4);
				dtstart = eventCursor.getLong(5);
				dtend = eventCursor.getLong(6);
				allDay = eventCursor.getInt(7);
				
				recurrenceRule = eventCursor.getString(8);
				hasAlarm = eventCursor.getInt(10);
				hasAttendee = eventCursor.getInt(11);
				duration = eventCursor.getString(12);
				

			}
			else {
				String selection;
				selection = "_id=" + eventId;

				Cursor cursor = null;
				try {
					cursor = resolver.query(eventsUri2, eventColumns2, selection, null, null);
				}
				catch(SecurityException se)
				{	
					LogHelper.logException("BACKUP", 5, "SecurityException while getting calendar data", se);
					throw se;
				}
				catch (Exception e) {
					LogHelper.logException("BACKUP", 5, "Error while getting calendar data", e);
					// A non-security failure gets one identical retry; if that also fails, cursor
					// stays null and the method returns null.
					try {
						selection = "_id=" + eventId;
						cursor = resolver.query(eventsUri2, eventColumns2, selection, null, null);
					}
					catch(SecurityException se)
					{
						LogHelper.logException("BACKUP", 5, "SecurityException while getting calendar data 1", se);
						throw se;
					}
					catch (Exception e1) {
						LogHelper.logException("BACKUP", 5, "Error while getting calendar data 1", e);
					}

				}

				if (cursor == null) {
					return null;
				}
				
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
					calId = cursor.getInt(1);
					title = cursor.getString(2);
					description = cursor.getString(3);
					location = cursor.getString(4);
					dtstart = cursor.getLong(5);
					dtend = cursor.getLong(6);
					allDay = cursor.getInt(7);
					
					recurrenceRule = cursor.getString(8);
					hasAlarm = cursor.getInt(10);
					hasAttendee = cursor.getInt(11);
					duration = cursor.getString(12);
				} 
				else {
					// An id with no row still yields an event, with id 0, null text and both times
					// set to 0.
					id = calId = 0;
					title = duration = null;
					description = null;
					dtstart = 0;
					dtend = 0;
				}
				
				cursor.close();
			}

			//dtstart and dtend formatting
			String begin = formatDate(dtstart);

			String end = null;
			// An end time of zero means there is none, so end stays null; for example, a missing
			// row gives begin 19700101T000000Z and end null.
			if(dtend != 0)
				end = formatDate(dtend);

			
			currentEvent = new CalendarIcsSync(id, calId, begin, end, duration, title,
					description, location, allDay , recurrenceRule, hasAlarm, hasAttendee);
			
					

			// Attendees and reminders are looked up by the event id read from the row, each with
			// its own query.
			currentEvent.setAttendees(getAttendees(id));
			currentEvent.setReminders(getReminders(id));
			// The cursor moves once the whole event is built; if a step above throws, it is
			// moved in the handler below.
			if(eventId == -1) {
				eventCursor.moveToNext();
			}
		}catch(SecurityException se){
			LogHelper.logException("BACKUP", 5, "SecurityException while getting calendar data 2", se);
			throw se;
		}
		catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Error while getting calendar data 2", e);
			currentEvent = null;
			// Moving past the failed row keeps the next serial call from landing on the same row
			// again.
			if (eventId == -1 && eventCursor != null) {
				eventCursor.moveToNext();
			}
		} 

		return currentEvent;
	}

	@Override
	public void loadEvents(Context context) {
		// The cursor is opened only once; later calls do nothing until close sets eventCursor back
		// to null.
		if (eventCursor == null) {
			// The event query below has no calendar filter, so it covers events from every
			// calendar whatever is selected here.
			loadCalendarIds(context);

			Uri uri = eventsUri2;
			eventCursor = null;
			try{
				eventCursor = resolver.query(uri,
						eventColumns2, Events.DELETED + "=?", new String[]{ "0" }, null);
			}catch(SecurityException se){
				LogHelper.logException("BACKUP", 5, "SecurityException(CalendarManager2) : setBasicUpCursor()", se);
				throw se;
			}
			catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while setting up cursor", e);
			}
			if (eventCursor != null) {
				// Positioning on the first row lets the first serial loadEvent read before it
				// moves the cursor.
				eventCursor.moveToFirst();
			}
		}
	}

	/* Calling close() on the cursor */
	@Override
	public void close() {
		if (eventCursor != null) {
			eventCursor.close();
		}
		eventCursor = null;
	}

	@Override
	public int loadCalendarIds(Context c) {
		int calId = -1;
		int firstCalId = -1;
		int selectedPorition = 0;
		boolean isDefaultCalSelected;

		// No sort order is given, so the provider's row order decides which calendar counts as
		// first.
		Cursor cursor = resolver.query(Calendars.CONTENT_URI,
				new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.VISIBLE}, null,
				null, null);

		// The inherited helper supplies the account name; a calendar whose display name equals it
		// is preferred.
		String g = getGoogleAccountName(c);

		// The list is replaced on each call, so earlier selections are dropped even when the query
		// returns null.
		selectedCalendarIds = new ArrayList<Integer>();

		/*Maintain the selected sync-able ids*/
		if(cursor != null) {
			Boolean visible;
			isDefaultCalSelected = false;
			selectedPorition = 0;
			while(cursor.moveToNext()) {
				calId = cursor.getInt(0);
				String name = cursor.getString(1);	
				visible = !cursor.getString(2).equals("0");
				if(selectedPorition == 0) {
					firstCalId = calId;
				}
				// Example: rows (5, Holidays) then (7, the account name) select 7 and stop; if no
				// name matches, 5, the first row, is used.
				if ( name != null && name.equals(g) ) {
					selectedCalendarIds.add(calId);
					isDefaultCalSelected = true;
					break;
				}

				selectedPorition++;
			}

			// without a matching calendar, fall back to the first one
			if(!isDefaultCalSelected) {
				calId = firstCalId;
			}

			// calId stays -1 only when the cursor had no rows; the list is then left empty and 0
			// is returned.
			if(calId == -1){
				cursor.close();
				return 0;
			}

			/* No default calendar found, or no calendars in account */
			if(selectedCalendarIds == null || selectedCalendarIds.size() == 0)
				selectedCalendarIds.add(calId);
			cursor.close();
			// Returns 1 whenever a calendar was chosen, since a match adds one id and breaks, and
			// the fallback adds one only to an empty list.
			return selectedCalendarIds.size();
		}
		return 0;
	}

	@Override
	public String formatDate(long date) {
		String ret = "";
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		calendar.setTimeInMillis(date);
		ret += calendar.get(calendar.YEAR);

		// Calendar.MONTH counts from zero, so 1 is added before padding.
		if(calendar.get(calendar.MONTH)+1 <= 9)
			ret += "0" + (calendar.get(calendar.MONTH)+1);
		else
			ret += (calendar.get(calendar.MONTH)+1);

		if(calendar.get(calendar.DATE) <= 9)
			ret += "0" + calendar.get(calendar.DATE);
		else
			ret += calendar .get(calendar.DATE);

		ret += "T";
		if(calendar.get(calendar.HOUR_OF_DAY) <= 9)
			ret += "0" + calendar.get(calendar.HOUR_OF_DAY);
		else
			ret += calendar.get(calendar.HOUR_OF_DAY);

		if(calendar.get(calendar.MINUTE) <= 9)
			ret += "0" + calendar.get(calendar.MINUTE);
		else
			ret += calendar.get(calendar.MINUTE);

		if(calendar.get(calendar.SECOND) <= 9)
			ret += "0" + calendar.get(calendar.SECOND);
		else
			ret += calendar.get(calendar.SECOND);

		ret += "Z";

		return ret;
	}

	@Override
	public int getCount() {
		// Zero before loadEvents or after close; otherwise the size of the non-deleted event
		// query.
		if (eventCursor == null) {
			return 0;
		}
		return eventCursor.getCount();
	}

	/* Function to check if an event exist in device or not */
	@Override
	public boolean eventExists(Context context, String itemid) {

		Uri uri = eventsUri2;
		String[] idProjection = { Events._ID};
		// True only when a non-deleted event has this id; false when no row matches or a
		// non-security error left the cursor null.
		String selection = Events._ID + "=? AND "+ Events.DELETED + "=?";
		String[] selArgs = { String.valueOf(itemid) , String.valueOf(0)};
		Cursor eventcursor = null;
		boolean isSync=true;

		try {
			eventcursor = resolver.query(uri, idProjection, selection, selArgs, null);
		}catch(SecurityException se){
			LogHelper.logException("BACKUP", 5, "SecurityException(CalendarManager2) : itemExists()", se);
			throw se;
		}
		catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Error while checking calendar event exist or not", e);
			
		}
		if (eventcursor != null) {
			if (eventcursor.moveToFirst()) {
				eventcursor.close();
				return isSync;
			}
			else {
				isSync=false;
				eventcursor.close();
				return isSync;
			}
		}
		return false;
	}

	@Override
	protected String getAttendees(int eventId) {
		Cursor attendees = null;
		// The result is each attendee email followed by ';', so two attendees give "x;y;"; it is
		// empty when there are none or a non-security error occurs.
		String attendeeList = "";
		try{
			// Form an array  to specify which columns to return; 
			String[] projection=new String[] {Attendees.ATTENDEE_EMAIL};

			//Build the selection string from the selection parameters  
			String selection = Attendees.EVENT_ID +"="+eventId;

			attendees = resolver.query(attendeesUri, projection, selection, null, null);

			if(attendees != null && attendees.getCount() > 0) {
				int i;
				int count = attendees.getCount();
				for(attendees.moveToFirst(),i = 0; i < count; i++) {
					attendeeList += attendees.getString(0) + ";";
					attendees.moveToNext();
				}
			}
		}catch(SecurityException se){
			LogHelper.logException("BACKUP", 5, "SecurityException(CalendarManager2) : getAttendeeList()", se);
			throw se;
		}
		catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Error while getting attendees list", e);
		}
		if(attendees != null)
			attendees.close();
		return attendeeList;
	}

	@Override
	protected String getReminders(int reminderEventId) {
		Cursor reminders = null;
		// Reminder minutes are joined the same way, so reminders at 10 and 30 minutes give
		// "10;30;"; the result is empty when there are none or a non-security error occurs.
		String reminderList = "";

		String[] projection=new String[] {Reminders.MINUTES };

		//Build the selection string from the selection parameters  
		String selection = Reminders.EVENT_ID +"="+reminderEventId; 

		try{
			reminders = resolver.query(remindersUri2, projection, selection, null, null);

			if(reminders != null && reminders.getCount() > 0) 
			{
				int i;
				int count = reminders.getCount();
				for(reminders.moveToFirst(),i = 0; i < count; i++) {
					reminderList += reminders.getString(0) + ";";
					reminders.moveToNext();
				}

			}
		}catch(SecurityException se){
			LogHelper.logException("BACKUP", 5, "SecurityException(CalendarManager2) : getReminders()", se);
			throw se;
		}
		catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Error while getting calendar reminder", e);
		}
		if(reminders!= null)
			reminders.close();
		return reminderList;
	}
}
