/*
 * Runs the reads and writes for the broadcast message table, each through the database object that
 * BroadcastMessageDbHelper2 returns for the given context. Callers reach it through one lazily
 * created instance. Rows are found either by message id in the msg_id column (insertOrUpdate,
 * updateStatusByMsgId) or by the local _id key (deleteMessage, deleteById, updateStatusById).
 * insertOrUpdate tries an update first and falls back to an insert, while initSequence seeds the
 * table's entry in SQLITE_SEQUENCE. copyTable and onAppUpgrade carry the table over from another
 * database and log failures instead of throwing them.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class BroadcastMessageDbHelper {

    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the
     * only way to obtain it.
     */
    private static BroadcastMessageDbHelper instance = null;
    
    private BroadcastMessageDbHelper(){
        
    }
    
    public static BroadcastMessageDbHelper getInstance(){
        if(instance==null){
            instance = new BroadcastMessageDbHelper();
        }
        return instance;
    }
    
	/*
	 * Begin methods related to Table:BroadcastMessageTable
	 */
    public void copyTable(Context context, DatabaseWrapper helper){
        LogHelper.log("BROADCAST_MESSAGE_JAR",1,"BROADCAST_MESSAGE_DB : Copying table BroadcastMessageTable");
        try{
            // Any exception is logged and swallowed here, so callers cannot tell whether the copy
            // succeeded.
            BroadcastMessageDbHelper2.getInstance().getDatabase(context).copyTable(context, helper, "BroadcastMessageTable", true);
    
        }catch(Exception e){
            LogHelper.logException("BROADCAST_MESSAGE_JAR",5,"BROADCAST_MESSAGE_DB: Error copying table: ", e);
        }
    }
    
       
	public void initSequence(Context context){

		// Works as an upsert on this table's SQLITE_SEQUENCE row: the update runs first and the
		// insert only when no row matched, so repeated calls leave one row with SEQ 1001. With an
		// AUTOINCREMENT key, SQLite hands out ids above the stored value, so new rows would start
		// at 1002.
		String where = "NAME="+"?";
		String[] whereArgs = new String[]{"BroadcastMessageTable"};
		ContentValues val = new ContentValues();
		val.put("NAME", "BroadcastMessageTable");
		val.put("SEQ", 1001);
		long rows = BroadcastMessageDbHelper2.getInstance().getDatabase(context).update("SQLITE_SEQUENCE", val, where, whereArgs);
		if(rows <= 0){
			BroadcastMessageDbHelper2.getInstance().getDatabase(context).insert("SQLITE_SEQUENCE", val);
		}

	}

	/**
	 * Insert or Update
	 * @param context
	 * @param data
	 * @return 
	 */
	public long insertOrUpdate(Context context, BroadcastMessageData data){
		LogHelper.log("BROADCAST_MESSAGE_JAR",1,"insertOrUpdate ");
		String where = "msg_id" + "=?";
		// The row is matched on the id of the first item only, read through
		// BroadcastMessage.getId.
		String[] whereArgs = new String[]{String.valueOf(((BroadcastMessage) data.getItems().get(0)).getId())};
		long result = BroadcastMessageDbHelper2.getInstance().getDatabase(context).update("BroadcastMessageTable", data.toContentValues(), where, whereArgs);
		LogHelper.log("BROADCAST_MESSAGE_JAR",1,"result: "+result);
		// Zero rows updated means no row has this msg_id yet, so the same data is inserted as a
		// new row; the returned value is then the insert's result rather than an update count.
		if(result <= 0){
			result = insert(context, (ContentValuesProvider) data);
		}
		return result;
	}

	/**
	 * Inserts message info in database
	 * @param context
	 * @param msgData
	 * @return result of the insert
	 */
	public long insert(Context context, ContentValuesProvider msgData){
		LogHelper.log("BROADCAST_MESSAGE_JAR",1,"insert " + msgData.toContentValues());
		// toContentValues is called twice, once for the log and once for the insert, so the logged
		// values are a separate build of the same data.
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).insert("BroadcastMessageTable", msgData.toContentValues());
	}

	/**
	 * Writes the content of data into the row with its row id
	 * @param context
	 * @param data
	 * @return result of the update
	 */
	public long deleteMessage(Context context, BroadcastMessageData data){
		// Unlike insertOrUpdate, which matches msg_id, this selects the row by the local _id from
		// getRowId. It removes nothing: it runs an update with the data's content values.
		String where = "_id"+"=?";
		String[] whereArgs = new String[]{String.valueOf(data.getRowId())};
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).update("BroadcastMessageTable", data.toContentValues(), where, whereArgs);
	}

	/**
	 * Deletes row from database for given row id
	 * @param context
	 * @param id
	 * @return result of the delete
	 */
	public long deleteById(Context context, long id){
		// id is the local _id row key, not msg_id.
		String where = "_id"+"=?";
		String[] whereArgs = new String[]{String.valueOf(id)};
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).delete("BroadcastMessageTable", where, whereArgs);
	}

	/**
	 * Deletes row from database for given status
	 * @param context
	 * @param status
	 * @return result of the delete
	 */
	public long deleteByStatus(Context context, int status){
		// Removes every row with the given status, however many match.
		String where = "status"+"=?";
		String[] whereArgs = new String[]{String.valueOf(status)};
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).delete("BroadcastMessageTable", where, whereArgs);
	}

	/**
	 * Query 
	 * @param context
	 * @param select
	 * @param selectArgs
	 * @return Cursor
	 */
	public Cursor query(Context context, String select, String[] selectArgs){
		// Distinct query over all columns with the caller's selection and arguments and no
		// ordering; the cursor is returned open, and closing it is left to the caller.
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).query(true, "BroadcastMessageTable", 
				null, 
				select, 
				selectArgs, 
				null, null, null, null);
	}

	/**
	 *Query for Active message
	 * @param context
	 * @return Cursor
	 */
	public Cursor queryActive(Context context){
		// Keeps rows with a non-negative msg_id and any status other than 4, both passed as bound
		// arguments.
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).query(true, "BroadcastMessageTable", 
				null, 
				"msg_id>=? and status!=?",
				new String[]{String.valueOf(0), String.valueOf(4)},
				null, null, null, null);
	}

	/**
	 * Query to return the list of '_id's in the database
	 * @param context
	 * @return Cursor
	 */
	public Cursor queryIds(Context context){
		// Returns only the _id column of every row.
		return BroadcastMessageDbHelper2.getInstance().getDatabase(context).query(true, "BroadcastMessageTable", 
				new String[]{"_id"}, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	public void updateStatusByMsgId(Context context, long msgId, int status, long downloadReference){
		LogHelper.log("BROADCAST_MESSAGE_JAR",1,"In updateStatusCompleted --> msgId: "+msgId+" status: "+status+" downloadReference: "+downloadReference);
		ContentValues cv = new ContentValues();
		// -1 for either argument leaves that column alone, and when both are -1 no update runs.
		// For example, status 2 with downloadReference -1 updates only the status column of rows
		// with that msgId.
		if(-1!=status){
			cv.put("status", status);
		}
		if(-1L!=downloadReference){
			cv.put("download_ref", downloadReference);
		}
		if(cv.size()>0){
			String where = "msg_id"+"=?";
			String[] whereArgs = new String[]{String.valueOf(msgId)};
			long result = BroadcastMessageDbHelper2.getInstance().getDatabase(context).update("BroadcastMessageTable", cv, where, whereArgs);
			LogHelper.log("BROADCAST_MESSAGE_JAR",1,"updateStatusCompleted:result:"+result);
		}
	}
	
	/**
	 * Works like updateStatusByMsgId, but matches on _id and sets status only, so a status of -1
	 * makes the call do nothing.
	 */
	public void updateStatusById(Context context, int Id, int status){
		LogHelper.log("BROADCAST_MESSAGE_JAR",1,"In updateStatusCompleted --> Id: "+Id+" status: "+status);
		ContentValues cv = new ContentValues();
		if(-1!=status){
			cv.put("status", status);
		}		
		if(cv.size()>0){
			String where = "_id"+"=?";
			String[] whereArgs = new String[]{String.valueOf(Id)};
			long result = BroadcastMessageDbHelper2.getInstance().getDatabase(context).update("BroadcastMessageTable", cv, where, whereArgs);
			LogHelper.log("BROADCAST_MESSAGE_JAR",1,"updateStatusCompleted:result:"+result);
		}
	}
	
	/**
	 * copyTable already catches and logs its own exceptions.
	 */
	public void onAppUpgrade(Context oldContext, DatabaseWrapper helper){
        LogHelper.log("BROADCAST_MESSAGE_JAR",1,"BroadcastMessageDbHelper :onAppUpgrade:Copying old data from master database ");
		try {
			copyTable(oldContext, helper);
		} catch (Exception e1) {
			LogHelper.logException("BROADCAST_MESSAGE_JAR",5,"BroadcastMessageDbHelper :onAppUpgrade :Error copying old data from master database", e1);
		}
	}
}
