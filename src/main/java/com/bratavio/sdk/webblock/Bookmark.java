/*
 * Holds one row of a browser bookmark or history cursor as id, url, visit date and bookmark flag,
 * all read once in the constructor; equality and hashing go by id.
 */
package com.bratavio.sdk.webblock;

import android.database.Cursor;

public class Bookmark {
	private long id;
	private String url;
	private long date;
	private boolean bookmark;
	
	public Bookmark(Cursor cursor) {
		super();
		
		if (null != cursor) {
			// Prefers the "_id" column and falls back to "id"; with neither present, or with a
			// null cursor, id stays 0.
			if (-1 != cursor.getColumnIndex("_id")) {
				this.id = cursor.getLong(cursor.getColumnIndex("_id"));
			} else if (-1 != cursor.getColumnIndex("id")) {
				this.id = cursor.getLong(cursor.getColumnIndex("id"));
			}
			this.url = cursor.getString(cursor.getColumnIndex("url"));
			this.date = cursor.getLong(cursor.getColumnIndex("date"));
			
			if (-1 != cursor.getColumnIndex("bookmark")) {
				// Only a stored value of exactly 1 counts as a bookmark; a missing column leaves
				// the flag false.
				this.bookmark = (1 == cursor.getInt(cursor.getColumnIndex("bookmark")));
			}
		}
	}
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}
	
	public boolean getBookmark() {
		return bookmark;
	}

	@Override
	public int hashCode() {
		return ((Long) id).hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equal = true;
		
		if(null == obj) {
			equal = false;
		} else if(obj instanceof Bookmark) {
			equal = (id == ((Bookmark)obj).id);
		} else {
			// A non-Bookmark object matches when its toString() equals this url, so a plain String
			// holding the same URL compares equal.
			equal = (url.equals(obj.toString()));
			
			if(!equal) {
				equal = super.equals(obj);
			}
		}
		
		return equal;
	}

	@Override
	public String toString() {
		return String.format("%s {%s : %d | %s : %s | %s : %d | %s : %s}", "BOOKMARK", "ID", id, "URL", url, "TIME_STAMP", date, "IS_BOOKMARK", bookmark);
	}

}
