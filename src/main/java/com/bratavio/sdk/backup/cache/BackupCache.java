/*
 * Keeps a local cache of backed-up contact, calendar, SMS and media entries in tables reached
 * through a BackupDbHelper, and maps integer data types to tables (1 contacts, 2 calendar, 3 SMS,
 * 4 to 6 media). One shared instance comes from getInstance, and open(Context) must run before the
 * query and write methods, because they all go through the db field, which stays null until then.
 * Read methods build a FileRecord or ConnectionConfig from the first matching row by fixed column
 * positions. Write methods flatten a record into a string array and pass it with a table index (0
 * contacts, 1 calendar, 2 media). updateMediaCache rebuilds media rows from a server file id
 * result by checking device files against their hashes and looking them up in MediaStore.
 */
package com.bratavio.sdk.backup.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.sdk.backup.api.FileIdsResult;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.backup.callback.session.BackupSession;
import com.bratavio.sdk.transfer.model.ConnectionConfig;
import com.bratavio.sdk.transfer.model.FileRecord;

import java.io.File;

public class BackupCache
{

   /**
    * Created on the first getInstance call and then returned by every later call, so all callers
    * share one helper through it.
    */
   private static BackupCache instance;
   /**
    * Set by open and replaced by each later open; close leaves the reference in place.
    */
   private BackupDbHelper db;

   private BackupCache()
   {
      // private constructor for singleton class
   }
   
   public static BackupCache getInstance() 
   {  
      if(instance == null) 
      {  
         instance = new BackupCache();
      }

      return instance;
   }
   
   /**
    * Picks the contact table for dataType 1 and the calendar table for 2; any other type leaves
    * the cursor null, so the method returns null without querying. Only the first matching row is
    * read. A thrown exception is logged as a warning and also yields null, so callers cannot tell
    * "not cached" from "lookup failed".
    */
   public FileRecord getUidEntry(String uid, int dataType)
   {
      FileRecord vo = null;
      try
      {
         Cursor cursor = null;
         if (dataType == 1)
         {
            cursor = this.db.queryByUid("tbl_contact_uid", uid);
         }
         else if (dataType == 2)
         {
            cursor = this.db.queryByUid("tbl_calendar_uid", uid);
         }
         
         // Check for data present or not
         if ((cursor != null) && (cursor.getCount() > 0))
         {
            cursor.moveToFirst();

            // Columns 0 through 6 feed the constructor in that order, so the column positions must
            // match the table layout used by saveFileRecord.
            vo = new FileRecord(cursor.getInt(0),cursor.getInt(1), cursor.getString(2),
                  cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
            cursor.close();
         }
         else
         {
            if (cursor != null)
            {
               cursor.close();
            }
         }
      }
      catch (Exception e)
	      {	    	  
	    	  	LogHelper.logException("BACKUP", Log.WARN,"Error while checking uid in cache", e);
	      }
      return vo;
   }
   
   /**
    * gets Media entry from cache by uid
    * @param datatype
    * @param uid
    */
   public ConnectionConfig getMediaEntryByUid(int datatype, String uid)
   {
      ConnectionConfig vo = null;
      try
      {
         // The lookup is filtered by both uid and data type, so the same uid under another media
         // type is not returned.
         Cursor cursor = this.db.queryByIdAndType("MediaBackup", uid, datatype);
         if (cursor != null && cursor.getCount() > 0)
         {
            cursor.moveToFirst();

            // Column 10 is passed as the eighth constructor argument, ahead of columns 7, 8 and 9;
            // keep this order in step with the table layout if either changes.
            vo = new ConnectionConfig(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getLong(3),
                  cursor.getString(4), cursor.getLong(5), cursor.getString(6),
                  cursor.getInt(10), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));
            cursor.close();
         }
         else
         {
            if (cursor != null)
            {
               cursor.close();
            }
         }
      }
      catch (Exception e)
      {
         LogHelper.logException("BACKUP", Log.WARN, "Error while checking uid for media in cache", e);
      }
      return vo;
   }

   /**
    * returns Media entry from cache by path
    * @param datatype
    * @param path
    */
   public ConnectionConfig getMediaEntryByPath(int datatype, String path)
   {
      ConnectionConfig vo = null;
      try
      {
         // Same row mapping as getMediaEntryByUid, but the key is the stored path together with
         // the data type.
         Cursor cursor = this.db.queryByPathAndType("MediaBackup", path, datatype);
         if (cursor != null && cursor.getCount() > 0)
         {
            cursor.moveToFirst();

            vo = new ConnectionConfig(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                  cursor.getLong(3), cursor.getString(4), cursor.getLong(5),
                  cursor.getString(6), cursor.getInt(10), cursor.getInt(7),
                  cursor.getInt(8), cursor.getInt(9));
            cursor.close();
         }
         else
         {
            if (cursor != null)
            {
               cursor.close();
            }
         }
      }
      catch (Exception e)
      {
         LogHelper.logException("BACKUP", Log.WARN, "Error while checking uid from path", e);
      }
      return vo;
   }

   /**
    * Each call builds a fresh helper and does not close the previous one, which is why
    * updateMediaCache calls close before reopening.
    */
   public void open(Context context)
   {
      this.db = new BackupDbHelper(context);
      db.getSelf();
   }

   /**
    * Does nothing when open has never been called.
    */
   public void close()
   {
      if (this.db != null)
      {
         this.db.close();
      }
   }

   /**
    * Same type-to-table choice and row mapping as getUidEntry, keyed by the file id text instead
    * of the uid; unknown types return null.
    */
   public FileRecord getDataEntryByFileIdAndType(String fileIdText, int dataType)
   {
      FileRecord fileRecord = null;
      try
      {
         Cursor cursor = null;
         if (dataType == 1)
         {
            cursor = this.db.queryByFileId("tbl_contact_uid", fileIdText);
         }
         else if (dataType == 2)
         {
            cursor = this.db.queryByFileId("tbl_calendar_uid", fileIdText);
         }
         
         // Check for data present or not
         if (cursor != null && cursor.getCount() > 0)
         {
            cursor.moveToFirst();

            fileRecord = new FileRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                  cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
            cursor.close();
         }
         else
         {
            if (cursor != null)
            {
               cursor.close();
            }
         }
      }
      catch (Exception e)
      {
         LogHelper.logException("BACKUP", Log.WARN, "Error while checking data from file id & type", e);
      }
      return fileRecord;
   }

   /**
    * returns Media entry from cache 
    * @param fileIdText
    */
   public ConnectionConfig getMediaEntryByFileId(String fileIdText)
   {
      ConnectionConfig vo = null;
      try
      {
         // No type filter is applied, so a row of any media type with this file id can be
         // returned.
         Cursor cursor = this.db.queryByFileId("MediaBackup", fileIdText);
         if (cursor != null && cursor.getCount() > 0)
         {
            cursor.moveToFirst();

            vo = new ConnectionConfig(cursor.getInt(0),cursor.getInt(1), cursor.getString(2),
                  cursor.getLong(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6),
                 cursor.getInt(10), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));
            cursor.close();
         }
         else
         {
            if (cursor != null)
            {
               cursor.close();
            }
         }
      }
      catch (Exception e)
      {
         LogHelper.logException("BACKUP", Log.WARN, "Error while checking data from file id", e);
      }
      return vo;
   }
   
   /**
    * Type 1 writes to the contact table with index 0 and type 2 to the calendar table with index
    * 1; any other type returns false without writing or logging. The array order is file id,
    * revision, name, size, hash, checksum, path.
    */
   public boolean saveFileRecord(FileRecord fileRecordVo, int type) 
   {
      boolean res = false;
      String[] entries =
      { String.valueOf(fileRecordVo.getFileId()), String.valueOf(fileRecordVo.getRevision()),
           fileRecordVo.getName(), String.valueOf(fileRecordVo.getSize()), fileRecordVo.getHash(),
           fileRecordVo.getChecksum(), fileRecordVo.getPath() };

      if (type == 1)
      {
         res = this.insertRow(entries, "tbl_contact_uid", 0);
      }
      else if (type == 2)
      {
         res = this.insertRow(entries, "tbl_calendar_uid", 1);
      }
      return res;
   }
   
  /**
    * Save media entry in cache
    * @param connConfigRecord
    */
   public boolean saveMediaRecord(ConnectionConfig connConfigRecord)
   {      
      connConfigRecord.getSessionIdText();
      
      // Eleven values in the order the read methods expect from columns 0 to 10.
      String[] entries =
      { String.valueOf(connConfigRecord.getSessionId()), String.valueOf(connConfigRecord.getProtocolVersion()),
            connConfigRecord.getHost(), String.valueOf(connConfigRecord.getTimestamp()),
            connConfigRecord.getToken(), String.valueOf(connConfigRecord.getStatusCode()), connConfigRecord.getMessage(), 
            String.valueOf(connConfigRecord.getTimeoutSeconds()), String.valueOf(connConfigRecord.getChunkSize()),
            String.valueOf(connConfigRecord.getMaxConnections()), String.valueOf(connConfigRecord.getRetryLimit()) };
      
      // Media rows always use table index 2, matching updateMediaRecord and deleteMediaById.
      return insertRow(entries, "MediaBackup", 2);               
   }
   
   /**
    * Returns true only when the helper returns anything other than -1; both a -1 result and a
    * thrown exception end with a warning log and false.
    */
   private boolean insertRow(String[] values, String table, int type)
   {
      boolean res = false;
      try
      {
        long re = this.db.insertRow(table, type, values);
         if (re != -1)
         {
            res = true;
         }
      }
      catch (Exception e)
      {
         LogHelper.logException("BACKUP",Log.WARN,"Error while saving data in cache", e);         
      }
      if (!res)
      {
         LogHelper.log("BACKUP",Log.WARN,"Save of cache failed.!!");         
      }
      return res;
   }
   
   /**
    * Same result rule as insertRow, but a failed update is logged only at debug level.
    */
   private boolean updateRow(String[] values, String where, String table, int type)
   {
      boolean res = false;
      try
      {
        long re = this.db.updateRow(table, type, values, where);
         if (re != -1)
         {
            res = true;
         }
      }
      catch (Exception e)
      {
         LogHelper.logException("BACKUP",Log.WARN,"Error while updating cache", e);         
      }
      if (!res)
      {
         LogHelper.log("BACKUP",  Log.DEBUG, "Update of cache failed.!!");         
      }
      return res;
   }

   public void updateRecord(String tableName, String fileId, int colIndex,
         String newVal)
   {
         // Goes straight to the helper with no exception handling, so any failure propagates to
         // the caller.
         this.db.setIntValue(tableName, fileId, colIndex, newVal);     
   }
   
   public void updateValues(String uri, ContentValues values, String uid,
         String... targetId)
   {
      this.db.update(uri, values, uid, targetId);
   }   
   
   /**
    * delete media from cache by id 
    * @param id
    * @return boolean status
    */
   public boolean deleteMediaById(int id)
   {
      //delete media by id
      return db.deleteWhere("MediaBackup", 2, "id like '" + id + "'");
   }
   
   /**
    * delete all data from cache for given data type
    * @param dataType
    */
   public void deleteByType(int dataType)
   {
      //clear table by data type
      if (dataType == 1)
      {
         // Types 1 and 2 clear the whole contact or calendar table by index, while media types 4
         // to 6 remove only rows of that type. Type 3 and any other value do nothing.
         db.clearBackupTable(0);
      }
      else if (dataType == 2)
      {
         db.clearBackupTable(1);
      }
      else if (dataType == 4 || dataType == 5 
            || dataType == 6)
      {
         db.deleteMediaByType(dataType);
      }
   }
   
   public boolean updateFileRecord(FileRecord fileRecordVo, 
         int type, String uid)
   {
      boolean res = false;
      fileRecordVo.getFileIdText();
      String[] entries =
      { String.valueOf(fileRecordVo.getFileId()), String.valueOf(fileRecordVo.getRevision()),
           fileRecordVo.getName(), String.valueOf(fileRecordVo.getSize()), fileRecordVo.getHash(), fileRecordVo.getChecksum(),
           fileRecordVo.getPath() };

      // sqlEscapeString wraps the value in single quotes and doubles embedded ones; for example
      // uid a'b becomes uid ='a''b'. A null uid becomes the text 'null' through String.valueOf.
      String where = "uid =" + DatabaseUtils.sqlEscapeString(String.valueOf(uid));
      // As in saveFileRecord, only types 1 and 2 touch a table; other types return false.
      if (type == 1)
      {
         res = this.updateRow(entries, where, "tbl_contact_uid", 0);
      }
      else if (type == 2)
      {
         res = this.updateRow(entries, where, "tbl_calendar_uid", 1);
      }
      return res;
   }
   
   /**
    * Update media entry in cache
    * @param connConfigRecord
    * @param id
    */
   public boolean updateMediaRecord(ConnectionConfig connConfigRecord, String id)
   {            
      connConfigRecord.getSessionIdText();
      String[] entries =
      { String.valueOf(connConfigRecord.getSessionId()), String.valueOf(connConfigRecord.getProtocolVersion()),
            connConfigRecord.getHost(), String.valueOf(connConfigRecord.getTimestamp()),
            connConfigRecord.getToken(), String.valueOf(connConfigRecord.getStatusCode()), connConfigRecord.getMessage(), 
            String.valueOf(connConfigRecord.getTimeoutSeconds()), String.valueOf(connConfigRecord.getChunkSize()),
            String.valueOf(connConfigRecord.getMaxConnections()), String.valueOf(connConfigRecord.getRetryLimit())};
         
      // Matches the media row by its id column, quoted the same way as the uid in
      // updateFileRecord.
      String where = "id =" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
      return updateRow(entries, where, "MediaBackup", 2);         
   }
   
   /**
    * clear cache data from all tables
    */
   public void clearAll()
   {
       // A null condition is passed for each table, including the SMS table, which has no save or
       // read method in this class.
       db.deleteMatching("tbl_contact_uid", (String)null);
       db.deleteMatching("tbl_calendar_uid", (String)null);
       db.deleteMatching("MediaBackup", (String)null);
       db.deleteMatching("SmsBackup", (String)null);
   }
   
   /**
    * delete data from cache on matching
    * @param dataType
    * @param whereCondition
    */
   public boolean isRecordPresent(int dataType, String whereCondition)
   {
      // Maps the data type to a table and returns the result of deleteMatching with the caller's
      // condition. Types 4, 5 and 6 all map to the shared media table, so the condition itself
      // must filter by type when that matters. Unknown types return false without touching the
      // database.
      boolean status = false;
      
      String tableName = null;
      
      switch (dataType)
      {
         case 1: 
            tableName = "tbl_contact_uid";
            break;
         case 2: 
            tableName = "tbl_calendar_uid";
            break;
         case 3:
            tableName = "SmsBackup";
            break;
         case 4: 
            tableName = "MediaBackup";
            break;
         case 5:    
            tableName = "MediaBackup";
            break;
         case 6: 
            tableName = "MediaBackup";
            break;
         default:
            break;
      }
      
      if (!StringUtils.isEmpty(tableName))
      {
         status = this.db.deleteMatching(tableName, whereCondition); 
      }
      return status;
   }
   
    public void migrateTables(Context context, DatabaseWrapper wrapper)
    {
       try 
       {
          // Uses a separate helper rather than the shared db field. If any initHelper call throws,
          // the method logs and returns before the DROP statements, so the four tables are dropped
          // only after all four calls have returned; the log text describes this step as copying.
          BackupDbHelper oldTableDbHelper = new BackupDbHelper(context);
          oldTableDbHelper.initHelper(context, wrapper, "tbl_contact_uid", true);
          oldTableDbHelper.initHelper(context, wrapper, "tbl_calendar_uid", true);
          oldTableDbHelper.initHelper(context, wrapper, "SmsBackup", true);
          oldTableDbHelper.initHelper(context, wrapper, "MediaBackup", true);
       } 
       catch (Exception e) 
       {
          LogHelper.logException("BACKUP", Log.WARN, "Error while copying old table", e);
          return;
       }

       // Delete old tables
       wrapper.execSQL("DROP TABLE IF EXISTS tbl_contact_uid");
       // The drops run through the wrapper passed in, not through this cache's own helper.
       wrapper.execSQL("DROP TABLE IF EXISTS tbl_calendar_uid");
       wrapper.execSQL("DROP TABLE IF EXISTS MediaBackup");
       wrapper.execSQL("DROP TABLE IF EXISTS SmsBackup");
    }

   public Cursor queryRecords(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
         String groupBy, String having, String orderBy, String limit)
   {
      // The returned cursor is not closed here; the caller owns it.
      return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
   }

   public long insertRecord(String table, ContentValues values)
   {
      return db.insert(table, values);
   }
   
   /**
    * Media type 4 maps to the external images URI, 5 to audio and 6 to video; any other type, or a
    * null response, logs a warning and returns false. A response with no display names returns
    * true without reopening anything.
    */
   public boolean updateMediaCache(Context context, int mediaType, FileIdsResult fileIdsResponse)
   {
         LogHelper.log("BACKUP",1,"Updating media cache for type: "+mediaType);
         Uri uri = null;
         if (4 == mediaType)
         {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
         }
         else if (5 == mediaType)
         {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;               
         }
         else if (6 == mediaType)
         {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
         }
         boolean status = true;
         if (uri == null || fileIdsResponse == null)
         {
            LogHelper.log("BACKUP",Log.WARN,"Error while getting URI/file id response for media type : "+mediaType);
            status = false;
         }
         else if (fileIdsResponse.displayNames != null && fileIdsResponse.displayNames.length > 0)
         {
            // Closes the singleton's helper and replaces it with a newly opened one for this context.
            BackupCache.getInstance().close();
            // Every save below goes through this reopened singleton, so it writes to the database
            // for the given context.
            BackupCache.getInstance().open(context);
            BackupSession.getInstance().openCursor(context, uri);

            String[] fileNamesArray = fileIdsResponse.displayNames;
            // displayNames drives the loop, and storageTypes, fileHashes and fileIds are read at
            // the same index, so each must be at least this long.
            int fileCount = fileNamesArray.length;
            
            for(int index=0; index < fileCount; index ++)
            {
               String  fileName = fileNamesArray[index];
               String devicePath = FileUtils.resolveStoragePath(context, fileName, fileIdsResponse.storageTypes[index]);
               // Files whose path cannot be resolved are skipped without changing the returned
               // status.
               if(CalendarHelper.isEmpty(devicePath))
               {
                  LogHelper.log("BACKUP", Log.WARN, "Device file path not found : "+fileName);
                  continue;
               }
               String fileHash = fileIdsResponse.fileHashes[index];
               int responseId = fileIdsResponse.fileIds[index];
               try
               {
                  File file = new File(devicePath);
                  if(file.exists())
                  {
                     // Only files whose computed checksum equals the server hash are recached; a
                     // null server hash throws here, is caught below and sets status to false.
                     String fileChecksum = FileUtils.computeMd5(devicePath, 261120);
                     if(fileHash.equals(fileChecksum))
                     {
                        String[] columns = {MediaStore.MediaColumns._ID};
                        String where = "_data=?";
                        String[] whereValues = new String[]{devicePath};    
                        ContentResolver cr = context.getApplicationContext().getContentResolver();                                 
                        // The path is bound as a selection argument, so it is matched exactly
                        // against the _data column.
                        Cursor mediaCursor = cr.query(uri, columns, where, whereValues, null);
                                           
                        // A null or empty result means MediaStore has no row for the path; this is
                        // logged and the file is skipped without failing the run.
                        if (mediaCursor == null)
                        {
                           LogHelper.log("BACKUP", 1,"file: "+devicePath+" - not found");
                        }
                        else if (mediaCursor.getCount() == 0)
                        {
                           LogHelper.log("BACKUP", 1,"file: "+devicePath+" - not found");
                           mediaCursor.close();                                 
                        }
                        else
                        {
                           try
                           {
                           if (mediaCursor.moveToFirst())
                           {
                              ConnectionConfig responseFromMedia = 
                              BackupSession.getInstance().fetchMediaInfo(context, mediaCursor.getInt(0), mediaType);
                              // Session id, token, status code, message, chunk size and max
                              // connections come from the MediaStore-derived record, while the
                              // file id, hash, media type and current time come from the server
                              // response and this call. The storage type is derived from the
                              // message field.
                              ConnectionConfig vo = new ConnectionConfig(responseFromMedia.getSessionId(), responseId, fileHash,
                                    System.currentTimeMillis(), responseFromMedia.getToken(), responseFromMedia.getStatusCode(), 
                                    responseFromMedia.getMessage(), mediaType, FileUtils.storageTypeOf(context, responseFromMedia.getMessage()),
                                    responseFromMedia.getChunkSize(), responseFromMedia.getMaxConnections());

                              if(BackupCache.getInstance().saveMediaRecord(vo)) 
                              {
                                 LogHelper.log("BACKUP", 1,"file: "+devicePath+" - cache restored");
                              }
                              else
                              {
                                 LogHelper.log("BACKUP", 1,"Error while saving cache data for file : "+fileName);
                                 // One failed save makes the whole call return false, but the loop
                                 // still continues with the remaining files.
                                 status = false;
                              }
                           }
                           }
                           finally
                           {
                              // Closes the MediaStore cursor even when fetchMediaInfo or the save
                              // throws; that exception then reaches the outer catch and sets
                              // status to false.
                              mediaCursor.close();
                           }
                        }                                                
                     }
                     else
                     {
                        LogHelper.log("BACKUP", 1,"file: "+devicePath+" - hash does not match");   
                     }
                  }
                  else
                  {
                     LogHelper.log("BACKUP", 1,"file: "+devicePath+" - skipped");
                  }                           
               }
               catch(Exception e)
               {
                  LogHelper.logException("BACKUP", Log.WARN, "Error while updating cache data for file : "+fileName, e);
                  status = false;
               }
            }
         }
         // True only if every file that reached a save attempt was stored and no exception was
         // caught; files skipped for a missing path, missing file, hash mismatch or absent
         // MediaStore row do not affect it.
         return status;
   }   
}
