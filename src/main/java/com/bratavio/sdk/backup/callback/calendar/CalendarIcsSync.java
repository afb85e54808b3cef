package com.bratavio.sdk.backup.callback.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One calendar event as the backup keeps it: read from the calendar provider by the calendar
 * managers, written out as iCalendar (ICS) text for upload, and on restore read back from that
 * text and inserted into the phone's calendar (as a CalendarIdLookup).
 *
 * Dates are the managers' "yyyyMMdd'T'HHmmss'Z'" GMT text. Attendees and reminders are the
 * managers' ";"-terminated lists of e-mail addresses and minutes.
 */
public class CalendarIcsSync implements CalendarIdLookup {

	private static final String CRLF = "\r\n";

	private int eventId;
	private int calendarId;
	private String dtStart;
	private String dtEnd;
	private String duration;
	private String summary;
	private String description;
	private String location;
	private int allDay;
	private String rrule;
	private int hasAlarm;
	private int hasAttendeeData;
	private String attendees = "";
	private String reminders = "";

	/** An empty event, used to restore events from ICS text. */
	public CalendarIcsSync() {
	}

	public CalendarIcsSync(int eventId, int calendarId, String dtStart, String dtEnd, String duration,
			String summary, String description, String location, int allDay, String rrule, int hasAlarm,
			int hasAttendeeData) {
		this.eventId = eventId;
		this.calendarId = calendarId;
		this.dtStart = dtStart;
		this.dtEnd = dtEnd;
		this.duration = duration;
		this.summary = summary;
		this.description = description;
		this.location = location;
		this.allDay = allDay;
		this.rrule = rrule;
		this.hasAlarm = hasAlarm;
		this.hasAttendeeData = hasAttendeeData;
	}

	public int getEventId() {
		return eventId;
	}

	public String getSummary() {
		return summary;
	}

	/** ";"-terminated attendee e-mail addresses. */
	public void setAttendees(String attendees) {
		this.attendees = attendees == null ? "" : attendees;
	}

	/** ";"-terminated reminder minutes. */
	public void setReminders(String reminders) {
		this.reminders = reminders == null ? "" : reminders;
	}

	/** The event as one VCALENDAR with one VEVENT; null for an event with no start. */
	public String toIcsString() {
		if (dtStart == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		out.append("BEGIN:VCALENDAR").append(CRLF);
		out.append("VERSION:2.0").append(CRLF);
		out.append("BEGIN:VEVENT").append(CRLF);
		out.append("UID:").append(eventId).append(CRLF);
		out.append("DTSTART:").append(dtStart).append(CRLF);
		if (dtEnd != null) {
			out.append("DTEND:").append(dtEnd).append(CRLF);
		}
		if (duration != null) {
			out.append("DURATION:").append(duration).append(CRLF);
		}
		appendText(out, "SUMMARY", summary);
		appendText(out, "DESCRIPTION", description);
		appendText(out, "LOCATION", location);
		if (rrule != null) {
			out.append("RRULE:").append(rrule).append(CRLF);
		}
		out.append("X-ALLDAY:").append(allDay).append(CRLF);
		out.append("X-HASALARM:").append(hasAlarm).append(CRLF);
		out.append("X-HASATTENDEEDATA:").append(hasAttendeeData).append(CRLF);
		for (String attendee : split(attendees)) {
			out.append("ATTENDEE:mailto:").append(attendee).append(CRLF);
		}
		for (String minutes : split(reminders)) {
			out.append("BEGIN:VALARM").append(CRLF);
			out.append("TRIGGER:-PT").append(minutes).append('M').append(CRLF);
			out.append("END:VALARM").append(CRLF);
		}
		out.append("END:VEVENT").append(CRLF);
		out.append("END:VCALENDAR").append(CRLF);
		return out.toString();
	}

	private static void appendText(StringBuilder out, String name, String value) {
		if (value != null) {
			out.append(name).append(':').append(escapeText(value)).append(CRLF);
		}
	}

	/** ICS text escaping: backslash, ";", "," and line breaks. */
	static String escapeText(String value) {
		return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
				.replace("\r\n", "\n").replace("\n", "\\n");
	}

	static String unescapeText(String value) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				out.append(next == 'n' || next == 'N' ? '\n' : next);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		if (list != null) {
			for (String item : list.split(";")) {
				if (item.trim().length() > 0) {
					items.add(item.trim());
				}
			}
		}
		return items;
	}

	/** Reads one event from ICS text; false when there is no VEVENT with a start. */
	boolean parse(String ics) {
		if (ics == null) {
			return false;
		}
		StringBuilder attendeeList = new StringBuilder();
		StringBuilder reminderList = new StringBuilder();
		boolean inEvent = false;
		try {
			BufferedReader reader = new BufferedReader(new StringReader(ics));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon <= 0) {
					continue;
				}
				String name = line.substring(0, colon).toUpperCase();
				int semicolon = name.indexOf(';');
				if (semicolon > 0) {
					name = name.substring(0, semicolon);
				}
				String value = line.substring(colon + 1);
				if (name.equals("BEGIN") && value.equalsIgnoreCase("VEVENT")) {
					inEvent = true;
				} else if (name.equals("END") && value.equalsIgnoreCase("VEVENT")) {
					inEvent = false;
				} else if (!inEvent) {
					continue;
				} else if (name.equals("DTSTART")) {
					dtStart = value;
				} else if (name.equals("DTEND")) {
					dtEnd = value;
				} else if (name.equals("DURATION")) {
					duration = value;
				} else if (name.equals("SUMMARY")) {
					summary = unescapeText(value);
				} else if (name.equals("DESCRIPTION")) {
					description = unescapeText(value);
				} else if (name.equals("LOCATION")) {
					location = unescapeText(value);
				} else if (name.equals("RRULE")) {
					rrule = value;
				} else if (name.equals("X-ALLDAY")) {
					allDay = parseInt(value);
				} else if (name.equals("X-HASALARM")) {
					hasAlarm = parseInt(value);
				} else if (name.equals("X-HASATTENDEEDATA")) {
					hasAttendeeData = parseInt(value);
				} else if (name.equals("ATTENDEE")) {
					String mail = value.regionMatches(true, 0, "mailto:", 0, 7) ? value.substring(7) : value;
					attendeeList.append(mail).append(';');
				} else if (name.equals("TRIGGER")) {
					String minutes = value.replaceAll("[^0-9]", "");
					if (minutes.length() > 0) {
						reminderList.append(minutes).append(';');
					}
				} else if (name.equals("UID")) {
					eventId = parseInt(value);
				}
			}
		} catch (IOException e) {
			return false;
		}
		attendees = attendeeList.toString();
		reminders = reminderList.toString();
		return dtStart != null;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Inserts the event of the ICS text into the phone's calendar (the selected calendar, else the
	 * first one) with its attendees and reminders. Returns the new event id, 0 on failure.
	 */
	@Override
	public int resolveCalendarId(Context context, String name) {
		CalendarIcsSync event = new CalendarIcsSync();
		if (!event.parse(name)) {
			return 0;
		}
		try {
			return event.insert(context);
		} catch (SecurityException se) {
			throw se;
		} catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "CalendarIcsSync : event not restored", e);
			return 0;
		}
	}

	/** Replaces the event defaultId with the one in the ICS text. */
	@Override
	public int resolveCalendarIdOrDefault(Context context, String name, int defaultId) {
		int newId = resolveCalendarId(context, name);
		if (defaultId > 0 && newId > 0) {
			context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, defaultId), null, null);
		}
		return newId;
	}

	private int insert(Context context) {
		int targetCalendar = CalendarEventManager.getSelectedCalendarId();
		if (targetCalendar == -1) {
			targetCalendar = CalendarManager.getCalendarId();
		}
		if (targetCalendar == -1) {
			targetCalendar = 1;
		}
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, targetCalendar);
		values.put(Events.DTSTART, CalendarManager.parseDate(dtStart));
		if (dtEnd != null) {
			values.put(Events.DTEND, CalendarManager.parseDate(dtEnd));
		}
		if (duration != null) {
			values.put(Events.DURATION, duration);
		}
		values.put(Events.TITLE, summary);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.EVENT_LOCATION, location);
		values.put(Events.ALL_DAY, allDay);
		if (rrule != null) {
			values.put(Events.RRULE, rrule);
		}
		values.put(Events.HAS_ALARM, hasAlarm);
		values.put(Events.HAS_ATTENDEE_DATA, hasAttendeeData);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri uri = resolver.insert(Events.CONTENT_URI, values);
		if (uri == null) {
			return 0;
		}
		long newId = ContentUris.parseId(uri);
		for (String attendee : split(attendees)) {
			ContentValues row = new ContentValues();
			row.put(Attendees.EVENT_ID, newId);
			row.put(Attendees.ATTENDEE_EMAIL, attendee);
			resolver.insert(Attendees.CONTENT_URI, row);
		}
		for (String minutes : split(reminders)) {
			ContentValues row = new ContentValues();
			row.put(Reminders.EVENT_ID, newId);
			row.put(Reminders.MINUTES, parseInt(minutes));
			row.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			resolver.insert(Reminders.CONTENT_URI, row);
		}
		return (int) newId;
	}
}
