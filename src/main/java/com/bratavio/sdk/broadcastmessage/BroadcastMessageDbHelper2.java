package com.bratavio.sdk.broadcastmessage;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * Database Helper class for Broadcast Message.
 */
class BroadcastMessageDbHelper2 implements DatabaseListener {

	// The database.
	private DatabaseWrapper database;
	
	// The instance.
	private static BroadcastMessageDbHelper2 instance;
	
	// Private constructor.
	private BroadcastMessageDbHelper2() {
	}
	
	/**
	 * Gets the instance of this class.
	 * 
	 * @return BroadcastMessageDbHelper2
	 */
	public static BroadcastMessageDbHelper2 getInstance() {

		// The singleton is created lazily and shared by every caller, together with its single
		// cached DatabaseWrapper.
		if (instance == null) {
			instance = new BroadcastMessageDbHelper2();
		}
		return instance;
	}

	/**
	 * Creates the database.
	 * 
	 * @param context The context
	 * @return DatabaseWrapper
	 */
	public DatabaseWrapper createDatabase(Context context){
		LogHelper.log("BROADCAST_MESSAGE_JAR", 3, "BroadcastMessageDbHelper :createDatabase ");
        // The wrapper is created only once. If creation throws, null is returned and the next call
        // tries again.
        if(database == null) {
            try {
                // Database version 11. onUpgrade below only logs, so raising this number leaves an
                // existing table unchanged.
                database = new DatabaseWrapper(context, "broadcastMessage.db", 11, this);
            } catch(Exception ex){
                LogHelper.logException("BROADCAST_MESSAGE_JAR", 5, "BroadcastMessageDbHelper :createDatabase :Error creating database" , ex);
            }
        }
        return database;
	}
	
	/**
	 * Gets the database.
	 * 
	 * @param context The context.
	 * 
	 * @return DatabaseWrapper
	 */
	public DatabaseWrapper getDatabase(Context context) {
		
		LogHelper.log("BROADCAST_MESSAGE_JAR", 3, "BroadcastMessageDbHelper :getDatabase ");
		// May still return null if creation failed.
		if (database == null) {
			createDatabase(context);
		}
		return database;
	}
	
	/* (non-Javadoc)
	 * @see com.bratavio.lib.database.DatabaseListener#onCreate(com.bratavio.lib.database.DatabaseWrapper)
	 */
	@Override
	public void onCreate(DatabaseWrapper db) {

		LogHelper.log("BROADCAST_MESSAGE_JAR", 3, "BroadcastMessageDbHelper :onDbCreate ");
		// Keeps the wrapper handed to the callback, so the helper uses the same instance that
		// created the table.
		this.database = db;
		// Column names must match the keys used by the message classes, such as "upgrade" in
		// UpgradeBroadcastInfo. The status and download_ref columns default to -1 when a row omits
		// them.
		this.database.execSQL("create table BroadcastMessageTable ("
                              + "_id integer primary key AUTOINCREMENT , " //auto generated table row id
                              + "request_token text, " //Request Token for this message
                              + "sent_time integer, " //Time at which this message was sent
                              + "recieved_time integer, " //Time at which this message was received
                              + "language text, " //Language of this message 
                              + "os_version text, " //OS version on which this message is to be displayed
                              + "pref_network integer, " //Prefered network with which this message has to be sent
                              + "country integer, " //Prefered country for which this notification is to be sent
                              + "product_type  text, " //Product type targeted by this notification 
                              + "msg_id integer not null, " //ID of the broadcast message
                              + "msg_type text, " //Message Type
                              + "msg_title text, " //Message Title
                              + "msg_description text, " //Message Description
                              + "msg_title_post text, "
                              + "msg_description_post text, "
                              + "link text, " //Link associated with the notification
                              + "image_link text, " //Image Link associated with this notification
                              + "image blob, " //Image for this notification
                              + "priority integer, " //Priority of this notification
                              + "repetation text, " //Describes if the message is to be displayed only once or more than once
                              + "msg_display_time text, " //Display time of this notification
                              + "status integer DEFAULT -1, " //Current status of this notification
                              + "download_ref integer DEFAULT -1, " // Download Reference information of the message
                              + "upgrade text "
                              + ");");
	}
	

    /* (non-Javadoc)
     * @see com.bratavio.lib.database.DatabaseListener#onUpgrade(com.bratavio.lib.database.DatabaseWrapper, int, int)
     */
    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {

        // No migration is performed. Existing tables keep the schema they were created with.
        LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "BroadcastMessageDbHelper :onDbUpgrade oldVersion: "+oldVersion+" newVersion: "+newVersion);
    }
}
