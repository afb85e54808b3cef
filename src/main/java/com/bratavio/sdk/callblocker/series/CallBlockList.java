/*
 * Stores blocked and allowed callers in two tables, BlackList and WhiteList, and maps their rows
 * to BlockedSeries (type 1, keyed by a contact lookup key) or BlockedNumber (type 2, keyed by a
 * phone number) items. Public add methods choose the key: an input that is numeric after separator
 * stripping is stored as a number, and anything else is first resolved to a contact lookup key by
 * name. Each add looks for an existing row, then inserts or updates it. Lookups match a contact
 * key exactly but match numbers through a LIKE clause built from normalized numbers. Every
 * database call goes through getDatabase, so CallBlockDatabase must be set up before any method
 * here runs.
 */
package com.bratavio.sdk.callblocker.series;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.BlockedNumber;
import com.bratavio.sdk.blocker.model.BlockedSeries;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.callblock.dbprovider.PhoneNumberUtils2;

import java.util.ArrayList;

public class CallBlockList {


	/**
	 * Throws rather than returning null. Callers that catch only SQLiteException let this
	 * IllegalStateException through, while the query methods catch Exception and so treat an
	 * uninitialized database as no match.
	 */
	private static DatabaseWrapper getDatabase() {
		DatabaseWrapper database = CallBlockDatabase.getDatabase();
		if (database == null) {
			throw new IllegalStateException("Black List Database is not initialized.");
		}

		return database;
	}
	
	
	/**
	 * Returns the new row id, or -1 if the insert throws. The enabled flag is stored as
	 * isCallBlock and the blocked flag as isSmsBlock, and every reader maps the two columns back
	 * the same way.
	 */
	private static long insertBlackEntry(ListItem entity) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put("uid", entity.getValue());
		values.put("isCallBlock", entity.isEnabled() );
		values.put("isSmsBlock", entity.isBlocked() );
			 
		// type 1: contact entry, type 2: plain number entry
		if(entity instanceof BlockedSeries) {
			values.put("type", 1);
		} else {
			values.put("type", 2);
		}
		
		try {
			id = getDatabase().insert("BlackList", values);
		 } catch (SQLiteException e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 1 , "Exception in adding: " + e.getLocalizedMessage());
		}
		 LogHelper.log("CALL_BLOCKER_SDK", 1, "Added to black list: " + id + ", id= " + entity.getValue() + ", call:sms: " + entity.isEnabled() + ":" + entity.isBlocked());			
		return id;
	}
	
	/**
	 * Returns 1 only when a new row is inserted. It returns 0 for an existing entry, a blank name
	 * with a non-numeric number, a name with no contact lookup key, or a failed insert.
	 */
	public static long addToWhiteList(String name, String number) {
		long id = -1;
		boolean result = false;
		String phone = PhoneNumbers.stripSeparators(number);
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Adding to white list: " + name +", " + number);		

		if(phone!= null && phone.length()>0 && PhoneNumbers.isNumeric(phone)) {	
			LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Phone number is numeric.");		
			// The duplicate check uses the LIKE search on normalized numbers, so a stored number
			// that matches under that query counts as already present.
			if(findWhiteEntryByUid(new String[]{phone})==null) {
				ContentValues values = new ContentValues();
				values.put("uid", phone);
				values.put("type", 2);
				
				try {
					id = getDatabase().insert("WhiteList", values);
				 } catch (SQLiteException e) {
					 LogHelper.log("CALL_BLOCKER_SDK",1 ,"Exception in adding white: " + e.getLocalizedMessage());
				}
				LogHelper.log("CALL_BLOCKER_SDK",1 ,"Added to white list:"+id+" , phone= "+number);
				result = id != -1;
			}
		} else {
			LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Phone number is non-numeric.");
			// A non-numeric number needs a contact name, because the row is keyed by the contact's
			// lookup key and not by the number.
			if(StringUtils.isBlank(name)) {
				return 0;
			}
			Context context = CallBlockerSdk.getContext();
			String uid = ContactManager.getLookupKeyByName(context, name);
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Uid for name = " + uid);
			if(uid == null) {
				return 0;
			}
			// Contact rows are checked by exact key, unlike the number path above.
			ListItem entity = findWhiteEntry(uid);
			if(entity==null) {
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("type", 1);
				
				try {
					id = getDatabase().insert("WhiteList", values);
				 } catch (SQLiteException e) {
					 LogHelper.log("CALL_BLOCKER_SDK",1 ,"Exception in adding white: " + e.getLocalizedMessage());
				}
				LogHelper.log("CALL_BLOCKER_SDK",1 ,"Added to white list:"+id+" , phone= "+number);
				result = id != -1;
			}
		}

		return result?1:0;
	}

	
	/**
	 * Deletes only rows whose uid equals the argument exactly. A failed delete leaves rows at -1,
	 * so the result is false both on error and when nothing matched.
	 */
	public static boolean removeFromBlackList(String id) {
		String whereClause = "uid = ?";
		String args[] = {id};
		
		long rows = -1;
		try {
			rows = getDatabase().delete("BlackList", whereClause, args);
		} catch (SQLiteException e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 1 , "Exception in removing: " + e.getLocalizedMessage());
		}
		LogHelper.log("CALL_BLOCKER_SDK", 1 , "Removed rows = "+rows+": id=" + id);
		
		return (rows > 0);
	}
	/**
	 * The clause comes back as complete SQL with no bound arguments, so null is passed for them.
	 * It matches the number forms produced by normalizeNumbers.
	 */
	public static boolean removeBlackByUids(String[] uids) {
		String where = PhoneNumberUtils2.buildLikeQuery("uid", PhoneNumberUtils2.normalizeNumbers(uids));
		long rows = -1;
		try {
			rows = getDatabase().delete("BlackList", where, null);
		 } catch (SQLiteException e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 1 , "Exception in removing: " + e.getLocalizedMessage());
		}
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Removed rows: " + rows);
		return (rows > 0);
	}

	
	public static boolean removeWhiteByUids(String[] uids) {
		String where = PhoneNumberUtils2.buildLikeQuery("uid", PhoneNumberUtils2.normalizeNumbers(uids));
		long rows = -1;
		try {
			rows = getDatabase().delete("WhiteList", where, null);
		 } catch (SQLiteException e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 1 , "Exception in removing: " + e.getLocalizedMessage());
		}
		LogHelper.log("CALL_BLOCKER_SDK", 1 , "Removed from white list: " + rows);
		return (rows > 0);		
	}

	
	/**
	 * One placeholder is built per uid, so three uids give "uid IN (?,?,?)" with the array bound
	 * as arguments.
	 */
	private static ListItem findBlackEntry(String[] uids) {		
		ListItem entity = null;
		StringBuilder where = new StringBuilder("uid IN (");
		for (int i = 0; i < uids.length; i++) {
			where.append(i > 0 ? ",?" : "?");
		}
		where.append(")");
		Cursor cursor = null; 
		try {
			cursor = getDatabase().query(false, "BlackList",null, where.toString(), uids, null, null, null, null);
		} catch (Exception e) {
			LogHelper.log("CALL_BLOCKER_SDK", 5, "Error in searching black list", e);
		}
		
		if(cursor == null) {
			LogHelper.log("CALL_BLOCKER_SDK", 1, "No Records into black list.");
		} else {			
			// Each row overwrites entity, so with several matches the last row the cursor returns
			// is the one reported.
			while(cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if(type == 1) {
					entity = new BlockedSeries();
				} else {
					entity = new BlockedNumber();
				}
				int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
				entity.setEnabled(isCallBlock);				
				int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
				entity.setBlocked(isSmsBlock);
				
				entity.setValue(uid);
				LogHelper.log("CALL_BLOCKER_SDK", 1,"Black List Record: "+uid +" : " +isCallBlock +":"+ isSmsBlock);
			}
			
			LogHelper.log("CALL_BLOCKER_SDK", 1,"Black List Record Size: "+cursor.getCount() );
			cursor.close();
		}
		
		return entity;
	}
	
	/**
	 * Works like findBlackEntry but matches numbers through the LIKE clause, and returns null when
	 * the query fails or nothing matches.
	 */
	public static ListItem queryBlackEntry(String numbers[]) {
		ListItem entity = null;
		Cursor cursor = null;
		String where = PhoneNumberUtils2.buildLikeQuery("uid", PhoneNumberUtils2.normalizeNumbers(numbers));
		
		try {
			cursor = getDatabase().query(false, "BlackList",null, where, null, null, null, null, null);
		 } catch (Exception e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 5, "Error in searching black list", e);
		}
		
		if(cursor == null) {
			LogHelper.log("CALL_BLOCKER_SDK", 1, "No records into black list");
		} else {			
			while(cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if(type == 1) {
					entity = new BlockedSeries();
				} else {
					entity = new BlockedNumber();
				}
				int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
				entity.setEnabled(isCallBlock);				
				int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
				entity.setBlocked(isSmsBlock);
				
				entity.setValue(uid);
				LogHelper.log("CALL_BLOCKER_SDK", 1, "Black List Record:"+uid +" : " +isCallBlock +":"+ isSmsBlock);
				
			}
			
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Black List Record Size: "+cursor.getCount());
			cursor.close();
		}
		
		return entity;
	}
	
	
	/**
	 * Looks up a contact entry by exact key. A null key returns null before any query runs.
	 */
	private static ListItem findWhiteEntry(String uid) {
		
		ListItem entity = null;
		
		if (uid == null) 
		{
			return null;
		}
		
		String whereClause = "uid= ?";
		String params[] = {uid};
		Cursor cursor = null;
		
		try {
			cursor = getDatabase().query(false, "WhiteList",null, whereClause, params, null, null, null, null);
		} catch (Exception e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 5, "Error in searching white list", e);
		}
		
		if(cursor == null) {
			LogHelper.log("CALL_BLOCKER_SDK", 1, "No records into white list.");
		} else {			
			while(cursor.moveToNext()) {
				String recordUid = cursor.getString(cursor.getColumnIndex("uid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if(type == 1) {
					entity = new BlockedSeries();
				} else {
					entity = new BlockedNumber();
				}
				
				entity.setValue(recordUid);
				int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
				entity.setEnabled(isCallBlock);				
				int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
				entity.setBlocked(isSmsBlock);
				LogHelper.log("CALL_BLOCKER_SDK", 1, "White List Record:"+recordUid +" : " +isCallBlock +":"+ isSmsBlock);
			}
			
			cursor.close();
		}
		
		return entity;
	}
	
	/**
	 * Returns every BlackList row in cursor order. The list is empty, never null, when the table
	 * is empty or the query fails.
	 */
	public static ArrayList<ListItem> listBlackEntries() {
		ArrayList<ListItem> entities = new ArrayList<ListItem>();

		Cursor cursor = null;
		try {
			cursor = getDatabase().query(false, "BlackList",null, null, null, null, null, null, null);
		 } catch (Exception e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 5, "Error in getting black list", e);
		}
		
		if(cursor == null) {
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Empty black list.");
		} else {			
			while(cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				ListItem entity;
				
				if (type == 1) {
					entity = new BlockedSeries();
				} else {
					entity = new BlockedNumber();
				}
				
				entity.setValue(uid);
				int isCallBlock = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
				entity.setEnabled(isCallBlock);
				
				int isSmsBlock = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
				entity.setBlocked(isSmsBlock);
				LogHelper.log("CALL_BLOCKER_SDK", 1, "Black List Record: "+uid +" : " +isCallBlock +":"+ isSmsBlock);
				entities.add(entity);
			}
			
			cursor.close();
		}
		
		return entities;		
	}
	
	/**
	 * Rewrites only the two flags of rows whose uid equals the entity's value, leaving uid and
	 * type unchanged. The return is the count of updated rows, or -1 on SQLiteException.
	 */
	private static long updateBlackEntry(ListItem entity) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put("isCallBlock", entity.isEnabled());
		values.put("isSmsBlock", entity.isBlocked());
		String where = "uid = ? ";
		String args[]= {entity.getValue()};
		
		try {
			id = getDatabase().update("BlackList", values, where, args);
		} catch (SQLiteException e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 1, "Exception in updating: " +  e.getLocalizedMessage());
		}
		
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Updated Rows: " + id);
		
		return id;		
		
	}
	
	/**
	 * Returns -1 when both flags are 0 and 0 when both phone and name are blank. Otherwise it
	 * returns a new row id from an insert or an updated-row count from an update, so callers
	 * cannot tell the two cases apart by the value alone.
	 */
	public static long addBlackEntry(String name, String number, int isCallBlock, int isSmsBlock) {
		long result;
		
		if(isCallBlock == 0 && isSmsBlock == 0) {
			return -1;
		}
		
		String phone = PhoneNumbers.stripSeparators(number);
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Adding into black list number= " +name+", "+number +","+isCallBlock+","+isSmsBlock);
		
		if(StringUtils.isBlank(phone) && StringUtils.isBlank(name)) {
			return 0;
		}
		
		// A numeric phone always becomes a number entry, even when a name is also given.
		if(PhoneNumbers.isNumeric(phone)) {
			LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Phone number is numeric ");
			ListItem entity = queryBlackEntry(new String[]{phone});
			if(entity==null) {
				result = insertBlackEntry( new BlockedNumber(phone, isSmsBlock, isCallBlock));
			} else {
				entity.setEnabled(isCallBlock);
				entity.setBlocked(isSmsBlock);
				result = updateBlackEntry(entity);
			}
			
		} else {
			Context context = CallBlockerSdk.getContext();
			String uid = ContactManager.getLookupKeyByName(context, name);
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Uid for name: " +uid+ ":" + name);
			// A name that resolves to a contact gets a contact-keyed entry. Otherwise the
			// stripped, non-numeric phone is stored as a number entry.
			if(uid!=null) {
				result = addUidBlackEntry(uid,phone,isCallBlock,isSmsBlock);
			} else {
				ListItem entity = queryBlackEntry(new String[]{phone});
				if(entity==null) {
					result = insertBlackEntry(new BlockedNumber(phone, isSmsBlock, isCallBlock));
				} else {
					entity.setBlocked(isSmsBlock);
					entity.setEnabled(isCallBlock);				
					result = updateBlackEntry(entity);
				}												
			}			
		}
		
		return result;
	}
	
	/**
	 * Treats the name argument itself as a number. After separator stripping it is stored as a
	 * BlockedNumber without any numeric check, and a blank result returns -1.
	 */
	public static long blockByName(String name, int isCallBlock, int isSmsBlock) {
		long result = -1;
		if(isCallBlock == 0 && isSmsBlock == 0) {
			return -1;
		}
		String phone = PhoneNumbers.stripSeparators(name);
		
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Name=" +name+"    " +name+" Call="+isCallBlock +" SMS="+isSmsBlock);
		
		if(StringUtils.isBlank(phone)) {
			return result;
		}
				
		ListItem entity = queryBlackEntry(new String[]{phone});
		if(entity==null) {
			result = insertBlackEntry(new BlockedNumber(phone, isSmsBlock, isCallBlock));
		} else {
			entity.setEnabled(isCallBlock);
			entity.setBlocked(isSmsBlock);				
			result = updateBlackEntry(entity);
		}
		
		return result;
	}
	
	/**
	 * The existing-row check is an exact key match. The new BlockedSeries is used only for an
	 * insert, while an update changes the flags on the row that was found. The number argument is
	 * only logged.
	 */
	public static long addUidBlackEntry(String uid,String number,int isCallBlock, int isSmsBlock) {
		long result;		
		
		LogHelper.log("CALL_BLOCKER_SDK", 1,"Adding to black list uid="+number +","+uid+","+isCallBlock+","+isSmsBlock);
		BlockedSeries entity = new BlockedSeries(uid, isSmsBlock, isCallBlock);
		ListItem item = findBlackEntry(new String[]{uid});
		
		if(item==null) {
			result = insertBlackEntry(entity);
		} else {
			item.setEnabled(isCallBlock);
			item.setBlocked(isSmsBlock);
			result = updateBlackEntry(item);
		}		
		
		return result;
	}

	
	
	/**
	 * Rows are matched through the LIKE clause. Only uid and type are copied, so the flags of the
	 * returned item are left at whatever the item classes default to.
	 */
	public static ListItem findWhiteEntryByUid(String numbers[]) {

		ListItem entity=null;
		
		String where = PhoneNumberUtils2.buildLikeQuery("uid", PhoneNumberUtils2.normalizeNumbers(numbers));
		Cursor cursor = null;
		try {
			cursor = getDatabase().query(false, "WhiteList",null, where, null, null, null, null, null);
		 } catch (Exception e) {
			 LogHelper.log("CALL_BLOCKER_SDK", 5, "Error while searching white list number", e);
		}
		if(cursor == null) {
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Empty white list number.");
		} else {			
			while(cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if(type == 1) {
					entity = new BlockedSeries();
				} else {
					entity = new BlockedNumber();
				}
					
				entity.setValue(uid);

			}
			LogHelper.log("CALL_BLOCKER_SDK", 1, "White list Size: "+cursor.getCount());
			cursor.close();
		}
		
		return entity;
	}
	
	/**
	 * Checks the black-list entry for each contact key tied to the phone, one key at a time, and
	 * returns the first match. When there is none it falls back to a number search on the phone as
	 * given.
	 */
	public static ListItem findBlockEntry(String phone) {
		Context context = CallBlockerSdk.getContext();
		String[] uids = ContactManager.getLookupKeysByNumber(context, phone);
		ListItem entity = null;
		if(uids!=null && uids.length>0) {
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Searching by uids:"+phone);
			for(String id:uids) {
				entity = findBlackEntry(new String[]{id});
				if(entity!=null) {
					return entity;
				}
			}						
		}
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Searching by Number:"+phone);
		entity = queryBlackEntry(new String[]{phone});
		return 	entity;
	}

		
	/**
	 * Removes contact entries whose contact has no phone numbers left. Synchronized so that two
	 * cleanups do not walk and delete the list at the same time.
	 */
	public static synchronized void cleanBlackList() {
		LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Cleaning black list records.");
		ArrayList<ListItem> entities = listBlackEntries();
		
		for(ListItem entity: entities) {
			if(entity instanceof BlockedSeries) {
				String id = entity.getValue();
				Context context = CallBlockerSdk.getContext();
				if(!ContactManager.hasPhoneNumbers(context, id)) {
					LogHelper.log("CALL_BLOCKER_SDK", 1, "Cleaning record:"+id);
					// Deletion is by exact uid, so every BlackList row with this uid is removed,
					// not only this item.
					removeFromBlackList(entity.getValue());
				}
			}
					
		}
	}
	
		
	/**
	 * Looks for an entry by contact key when the type is 501, then by number, and deletes the
	 * entry it finds. The result is true only if that delete removed at least one row.
	 */
	private static boolean isBlocked(String contact_uid, String phone_number, int type) {
		boolean isBlocked = false;
		ListItem entity = null;
		
			if(type == 501 ) {
				entity = findBlackEntry(new String[]{contact_uid});
			}			
			
		
		
		if(entity==null) {			 
			entity = queryBlackEntry(new String[]{phone_number});
		}
		
		if(entity!=null) {
			isBlocked = removeFromBlackList(entity.getValue());
		}
		
		return isBlocked;
	}
	
	/**
	 * Returns true at once when the contact has no numbers. Otherwise it deletes black-list rows
	 * matching any of those numbers and returns whether any were deleted.
	 */
	public static boolean isNotInContacts(String uid) {
		boolean result = true;
		Context context = CallBlockerSdk.getContext();
		String[] numbers = ContactManager.getPhoneNumbers(context, uid);
		if(numbers==null || numbers.length==0) {
			return true;
		}
		
		result = removeBlackByUids(numbers);
	
		return result;
	}
	
	
	/**
	 * Returns whether a black-list row was removed. The phone is stripped of separators before
	 * both the black-list search and the history deletion.
	 */
	public static boolean removeAllHistory(String contact_uid, String phone_number, int type) {
		
		LogHelper.log("CALL_BLOCKER_SDK", 1, "removeAllHistory contactUid="+contact_uid + " phoneNumber="+phone_number);
		
		String phone = PhoneNumbers.stripSeparators(phone_number);
		// This call deletes the matching black-list entry as well as reporting it.
		boolean isBlocked = CallBlockList.isBlocked(contact_uid, phone, type);
		
		String[] phoneNumbers = {phone};
		
			// For type 501 the history is cleared for every number of the contact instead of only
			// the given one. If the contact has none, no history is deleted.
			if(type == 501) {
				LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Getting numbers for Uid = " + contact_uid);
				Context context = CallBlockerSdk.getContext();
				phoneNumbers = ContactManager.getPhoneNumbers(context, contact_uid);
			}			
		
		
		// Type 502 keeps the history. For any other type, the stored call records for the chosen
		// numbers are deleted.
		if(type!=502) {
			LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Deleting history for Non-numeric numbers.");
			if(phoneNumbers != null && phoneNumbers.length > 0) {
				BlockedCallStore.deleteRecords(phoneNumbers);
			}			
		}
		
		return isBlocked;
	}
}
