package com.bratavio.sdk.backup.callback.calendar;

import com.bratavio.sdk.transfer.model.TransferTask;

public class CalendarHelper {
	
	/**
	 * True for null, empty or whitespace-only values.
	 */
	public static boolean isEmpty(String value){
		return ( value == null || "".equals( value.trim() ) );
	}
	
	/**
	 * Every ";" becomes the literal "u+3B" ("a;b" becomes "au+3Bb"). Null is returned unchanged.
	 */
	public static String escape(String line) {
		if (line == null) return null;
		
		 return line.replace(";", "u+3B");
	}

	/**
	 * Same as createEvent, but also sets the path.
	 */
	public static TransferTask createNamedEvent(int taskId,int startIndex, int size, int itemCount, String path) {
		TransferTask item = new TransferTask(taskId, startIndex, size, itemCount);
		item.setPath(path);
		
		return item;
	}
	
	/**
	 * Same as createEvent, but also stores flag as the priority.
	 */
	public static TransferTask createEventWithFlag(int taskId,int startIndex, int size, int itemCount, int flag) {
		TransferTask item = new TransferTask(taskId, startIndex, size, itemCount);
		item.setPriority(flag);		
		
		return item;
	}
	
	public static TransferTask createEvent(int taskId,int startIndex, int size, int itemCount) {
		TransferTask item = new TransferTask(taskId, startIndex, size, itemCount);
		return item;
	}
	
}
