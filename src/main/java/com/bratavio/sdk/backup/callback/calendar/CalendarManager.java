package com.bratavio.sdk.backup.callback.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.sdk.backup.SdkCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reads calendar events through the platform calendar provider and builds CalendarIcsSync objects
 * from them, either by walking one shared cursor or by looking up a single event id.
 */
public class CalendarManager implements CalendarDataSource {
	
	/**
	 * Bound once, when the object is created, from the SdkCore context rather than from the
	 * context passed to each method.
	 */
	protected final ContentResolver resolver = SdkCore.getContext()
					.getContentResolver();

	protected Vector<CalendarIcsSync> events = new Vector<CalendarIcsSync>();

	/**
	 * loadEvent reads these columns by position (0 to 12), so reordering or inserting one shifts
	 * every read. Index 9 is queried but not read.
	 */
	protected final String[] eventColumns = {
			"_id", "calendar_id", "title", "description",
			"eventLocation", "dtstart", "dtend", "allDay", "rrule", "visibility", "hasAlarm", "hasAttendeeData", "duration",
	};
	
	/**
	 * Fixed at construction from the SDK level, the same way buildUri chooses.
	 */
	protected final Uri eventsUri = buildUri( "events");
	protected final Uri remindersUri = buildUri("reminders");
	protected final Uri attendeesUri2 = buildUri("attendees");
	
	protected Cursor cursor;
	protected CalendarIcsSync currentEvent;

	/**
	 * Static, so all instances share it. Each loadCalendarIds call replaces the whole list.
	 */
	protected static ArrayList<Integer> calendarIds;
	/**
	 * Static: initialize rewrites it for every instance, and eventExists and loadEvent build their
	 * selections from it.
	 */
	public static String idColumn = "_id";

	@Override
	public Object getEvent(Context context, int currentIndex) {
		return loadEvent(context, currentIndex);
	}

	/**
	 * Returns -1 when no calendar has been loaded yet or none was found.
	 */
	public static int getCalendarId(){
		if (calendarIds == null || calendarIds.size() == 0){
			return -1;
		}
		return calendarIds.get(0);
	}

	/**
	 * The pattern matches the output of formatDate and is read as GMT, so the two round-trip.
	 */
	public static long parseDate(String date) {
		return DateTimeUtils.parseDateWithZone(date, "yyyyMMdd'T'HHmmss'Z'", "GMT");
	}

	/**
	 * Returns false when no calendar is found, so callers can skip the backup.
	 */
	@Override
	public boolean initialize (Context context) {
		int calendarCount = loadCalendarIds(context);
		if (calendarCount <= 0){
			return false;
		} else {
			com.bratavio.lib.logging.LogHelper.log( "BACKUP", Log.DEBUG, "Calendar Count= "+calendarCount);
			// On SDK 7 and below the id column is written as "Events._id".
			if (android.os.Build.VERSION.SDK_INT <= 7){
				idColumn = "Events._id";
			} else {
				idColumn = "_id";
			}
			return true;
		}
	}
	
	@Override
	public void loadEvents(Context context) {

		// Queries only while no cursor is open; call close() first to load the list again.
		if (cursor == null) {
			loadCalendarIds(context);

			Uri uri;
			uri = buildUri( "events");
			cursor = null;
			
			try{

				// The "deleted=0" filter is applied only on SDK 8 and above; older levels get
				// every row.
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					cursor = resolver.query(uri, eventColumns, "deleted=0", null,
					    null);
				}
				else {
					cursor = resolver.query(uri, eventColumns, null, null,
					    null);
				}	
				
			}catch(SecurityException e){
				com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "SecurityException(CalendarManager) : setBasicUpCursor()",
						e);
				// Permission failures propagate. Any other failure is only logged and leaves
				// cursor null, so getCount returns 0.
				throw e;
			}catch(Exception e){
				com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "Error while setting up cursor", e);
			}
			
			if (cursor != null) {
				// Puts the cursor on the first row, which is the row loadEvent(-1) reads.
				cursor.moveToFirst();
			}
		}

		return;
	}
	
	@Override
	public void close() {
		if (cursor != null) {
			cursor.close();
		}
		// Setting cursor to null lets the next loadEvents run the query again.
		cursor = null;
		return;
	}


	protected Uri buildUri(String type) {
		Uri ret;
		
		if (android.os.Build.VERSION.SDK_INT <= 7){
			ret = Uri.parse("content://calendar/" + type);
		} else{
			ret = Uri.parse("content://com.android.calendar/" + type);
		}
		return ret;
	}

	
	/**
	 * Returns the name of the first "com.google" account, or null when there is none.
	 */
	protected String getGoogleAccountName(Context context ){
		
		Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccountsByType(
		    "com.google");
		
		List<String> possibleEmails = new LinkedList<String>();

		for (Account account : accounts) {
			possibleEmails.add(account.name);
		}

		if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
			return possibleEmails.get(0);
		} else
			return null;
	}

	
	/**
	 * Keeps a single calendar: the first one whose displayName equals the Google account name, or
	 * else the first row. Returns 1, or 0 when the query gives no rows or returns null.
	 */
	public int loadCalendarIds(Context context) {
		Cursor c = null;
		Uri uri;
		uri = buildUri( "calendars");		
		c = resolver.query(uri, new String[] {
        "_id", "displayName", "selected"
  }, null, null, null);

		String accountNameGoogle = getGoogleAccountName(context);

		int ret = 0;
		// The old ids are dropped before the query result is checked, so a null cursor leaves the
		// list empty.
		calendarIds = new ArrayList<Integer>();
		if (c != null) {
			int firstCalendarId = -1;
			int i = 0;
			while (c.moveToNext()) {
				int id = c.getInt(0);
				boolean selected = !"0".equals(c.getString(2));
				if (i == 0) {
					firstCalendarId = id;
				}
				// Rows are scanned in provider order, and the scan stops at the first match.
				if (c.getString(1) == null || !c.getString(1).equals(accountNameGoogle)) {
					// Ricerca fino all' account google solo

					i++;
					continue;
				} else {
					calendarIds.add(id);
					break;
				}

			}

			// No rows at all: returns 0 and leaves the list empty.
			if (firstCalendarId == -1) {
				c.close();
				return ret;
			}
			
			// No calendar of the Google account: fall back to the first calendar
			if (calendarIds == null || calendarIds.size() == 0) {	
				calendarIds.add(firstCalendarId);
			}

			c.close();
			return calendarIds.size();
		}
		return 0;
	}
	
	/**
	 * Formats milliseconds as yyyyMMdd'T'HHmmss'Z' in GMT, so parseDate can read the result back.
	 * Month, day, hour, minute and second are zero-padded (month 3 becomes "03").
	 */
	public String formatDate(long timeInMilliseconds) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		now.setTimeInMillis(timeInMilliseconds);
		// The year is written without padding.
		String sTemp = "" + now.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) + 1 <= 9)
			sTemp += "0" + (now.get(Calendar.MONTH) + 1);
		else
			sTemp += "" + (now.get(Calendar.MONTH) + 1);

		if (now.get(Calendar.DAY_OF_MONTH) <= 9)
			sTemp += "0" + now.get(Calendar.DAY_OF_MONTH);
		else
			sTemp += now.get(Calendar.DAY_OF_MONTH);
		sTemp += "T";

		if (now.get(Calendar.HOUR_OF_DAY) <= 9)
			sTemp += "0" + now.get(Calendar.HOUR_OF_DAY);
		else
			sTemp += now.get(Calendar.HOUR_OF_DAY);

		if (now.get(Calendar.MINUTE) <= 9)
			sTemp += "0" + now.get(Calendar.MINUTE);
		else
			sTemp += now.get(Calendar.MINUTE);

		if (now.get(Calendar.SECOND) <= 9)
			sTemp += "0" + now.get(Calendar.SECOND);
		else
			sTemp += now.get(Calendar.SECOND);

		sTemp += "Z";
		return sTemp;
	}
	
	/**
	 * An index of -1 reads the shared cursor's current row. Any other value is treated as an event
	 * id and looked up on its own.
	 */
	public CalendarIcsSync loadEvent(Context context, int currentIndex) {
		try{

		int id;

		int calendarId;
		String summary;
		String description;
		String location;
		long starttime;
		long endtime;
		String rrule = null;
		int iAllday = 0;
		int hasAlarm = 0;
		int hasAttendeeData = 0;
		Cursor myCursor=null;
		String duration=null;
		
		if (currentIndex == -1) {
			if (cursor == null) return null;
			id = cursor.getInt(0);
			calendarId = cursor.getInt(1);
			summary = cursor.getString(2);
			description = cursor.getString(3);
			location = cursor.getString(4);
			starttime = cursor.getLong(5);
			endtime = cursor.getLong(6);
			iAllday = cursor.getInt(7);
			rrule = cursor.getString(8);
			hasAlarm =cursor.getInt(10);
			hasAttendeeData = cursor.getInt(11);
			duration = cursor.getString(12);
		} else{
			
			// The selection uses whichever column name initialize chose.
			String tempIdColumn = idColumn+ "="+currentIndex;
			try {
				myCursor = resolver.query(eventsUri, eventColumns, tempIdColumn, null,null);
				} catch (Exception e1) {
					com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, " ", e1);
					com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, e1.getMessage(), e1);
					try {
						// If the first query throws, it is retried once with the "Events._id"
						// column.
						tempIdColumn = "Events._id="+currentIndex;
						myCursor = resolver.query(eventsUri, eventColumns, tempIdColumn, null,null);
						} catch (Exception e) {
							e.printStackTrace();
							myCursor = null;
							com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, e1.getMessage(), e1);
						}

				}
				if( myCursor == null )
					return null;

				if( myCursor.moveToFirst() ) {
					id = myCursor.getInt(0);
					calendarId = myCursor.getInt(1);
					summary = myCursor.getString(2);
					description = myCursor.getString(3);
					location = myCursor.getString(4);
					starttime = myCursor.getLong(5);
					endtime = myCursor.getLong(6);
					iAllday = myCursor.getInt(7);
					rrule = myCursor.getString(8);
					hasAlarm = myCursor.getInt(10);
					hasAttendeeData = myCursor.getInt(11);
					duration = myCursor.getString(12);
				} else {
					// Id not found: an event is still built from zero and null fields, and
					// iAllday, hasAlarm and hasAttendeeData keep their default of 0.
					id = 0;
					calendarId = 0;
					summary = null;
					description = null;
					location = null;
					starttime = 0;
					endtime = 0;
					rrule = null;
					duration=null;
				}
				myCursor.close();

		}
		
		String dtStart = formatDate(starttime);

		String dtEnd = null;
		// An end time of 0 leaves dtEnd null instead of formatting the epoch.
		if (endtime != 0) {
			dtEnd = formatDate(endtime);
		}

		currentEvent = new CalendarIcsSync(id, calendarId,   dtStart, dtEnd, duration, summary, description, location, iAllday, rrule,hasAlarm,hasAttendeeData);
		
		currentEvent.setAttendees(getAttendees(id));

		currentEvent.setReminders(getReminders(id));
		// The cursor advances once the event is fully built; after an exception it is advanced
		// in the handler below.
		if (currentIndex == -1) {	
			cursor.moveToNext();
		}

		}catch(SecurityException e){
			com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "SecurityException(CalendarManager) : getBasicColumnData() ",
					e);
			throw e;
		}catch(Exception e){
			com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "Error while getting calendar data", e);
			currentEvent = null;
			if (currentIndex == -1 && cursor != null) {
				cursor.moveToNext();
			}
		}
		

		// After a logged, non-security exception this returns null and the shared cursor moves
		// past the row.
		return currentEvent;
	}
	
	@Override
	public int getCount() {
		// Returns 0 before loadEvents and after close.
		return cursor == null ? 0 : cursor.getCount();
	}
	
	@Override
	public boolean eventExists(Context context, String itemId) {
		Cursor myCursor = null;
			String[] columns = {
					"_id"
					};
			String tempIdColumn;
	        try{
			// The id is passed as a bound argument, not concatenated into the selection.
			tempIdColumn = idColumn+ "=?";
			 myCursor = resolver.query(eventsUri, columns, tempIdColumn, new String[] { itemId },null);
	        }catch(SecurityException e){
	        	com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "SecurityException(CalendarManager) : itemExists() ",
	        			e);
	        	throw e;
	        }catch(Exception e)
	        {
	        	com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "Error while checking calendar event exist or not", e);
	        }
			// Failures other than permission errors report the event as missing.
			if (myCursor == null){
				return false;
			} else if(myCursor.moveToFirst())  {
						myCursor.close();
						return true;
				
			} else {
				if (myCursor != null) {
					myCursor.close();
				}
				return false;
			}
	}
	
	/**
	 * Returns every attendee email with ";" after each, e.g. "a;b;". Returns "" when there are
	 * none or the query fails.
	 */
	protected String getAttendees(int id) {
		String attendees = "";
		final String[] attendeesColumn = { "attendeeEmail"};
		Cursor cursor = null;

		try {
			cursor = resolver.query(attendeesUri2, attendeesColumn, "event_id=" + id, null, null);

			if (cursor != null && cursor.getCount() > 0) {
			int i;
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (i = 0; i < count; i++) {
				attendees += cursor.getString(0) + ";";

				cursor.moveToNext();
			}
			} else {
				attendees = "";
			}
		} catch(SecurityException e) {
			com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "SecurityException(CalendarManager) : getAttendeeList()",
	    			e);
	    	throw e;
		} catch (Exception e) {
			com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "Error while getting attendees list", e);
		}

		if (cursor != null) {
			cursor.close();
		}

		return attendees;
	}
	/**
	 * Returns every reminder's minutes value with ";" after each, e.g. "10;30;". Returns "" when
	 * there are none or the query fails.
	 */
	protected String getReminders(int id) {
		String singleReminders = "";
		final String[] reminders = { "minutes" };

		Cursor cursor = null;
		try{
		cursor = resolver.query(remindersUri, reminders, "event_id=" + id, null,
		    null);
		if (cursor != null && cursor.getCount() > 0) {
			int i;
			int count = cursor.getCount();
			cursor.moveToFirst();
			String minutesStr;
			for (i = 0; i < count; i++) {
				minutesStr = cursor.getString(0) + ";";
				singleReminders += minutesStr;
				
				cursor.moveToNext();
			}
		} else {
			singleReminders = "";
		}
		}catch(SecurityException e){
			com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "SecurityException(CalendarManager) : getReminders()",
	    			e);
	    	throw e;
		}catch(Exception e){
			com.bratavio.lib.logging.LogHelper.logException( "BACKUP", Log.WARN, "Error while getting reminders", e);
		}
		if (cursor != null) {
			cursor.close();
		}

		return singleReminders;
	}

}
