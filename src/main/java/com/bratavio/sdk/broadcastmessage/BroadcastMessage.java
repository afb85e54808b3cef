/*
 * Holds one broadcast message as an array of slots, twelve by default, keyed by initKeys. The
 * slots are filled either from JSON text by the inherited deSerialize or from a database row by
 * readFromCursor. toContentValues writes the same slots back under the table's column names, so it
 * and readFromCursor must stay in step column by column. Beside the slots it keeps an image blob,
 * a status and a download reference; -1 in the last two means unset and keeps them out of the
 * written values. isOneTime, isRepeatToday and getDisplayTime read the repetition and display time
 * slots for scheduling.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

import org.json.JSONObject;

import com.bratavio.lib.logging.LogHelper;

class BroadcastMessage extends JsonMessage implements ContentValuesProvider {
    
	private byte[] image;
	private int status = -1;
	private long downloadRef = -1L;
	
	public BroadcastMessage(){
		super(12);
		initKeys();
	}
	
    /**
     * size must be at least 12, because initKeys writes slot 11.
     */
    public BroadcastMessage(int size) {
		super(size);
		initKeys();
	}
    
    /**
     * These indexes are the ones every getter, toContentValues and readFromCursor use; slot 9 gets
     * no key, so deSerialize never fills it.
     */
    private void initKeys(){
		super.keys[0]= "id";
		super.keys[1]= "priority";
		super.keys[2]= "repetition";
		super.keys[3]= "type";
		super.keys[4]= "title";
		super.keys[5]= "description";
		super.keys[6]= "postTitle";
		super.keys[7]= "postDescription";
		super.keys[8]= "link";
		super.keys[10]= "image";
		super.keys[11]= "displayTime";
		
	
	}

	/**
	 * JSON parsing can leave an Integer or a Long in this slot, and readFromCursor always leaves a
	 * Long; either is widened to long, while a null slot reaches the Integer branch and fails on
	 * unboxing.
	 */
	public long getId() {
        if(values[0] instanceof Long){
        	return (Long)values[0];
        }else{
        	return (Integer)values[0]; 
        }
    }

    public int getPriority() {
        return (Integer)values[1];
    }

    public String getType() {
        return (String)values[3];
    }

    public void setTitle(String title) {
        values[4]= title;
    }

    public String getTitle() {
        return (String)values[4];
    }
    
    public void setDescription(String desc) {
        values[5]= desc;
    }

    public String getDescription() {
        return (String)values[5];
    }
    
    public String getLink() {
        return (String)values[8];

    }

    public String getRepetition() {
        return (String)values[2];

    }

    public String getImageLink() {
        return (String)values[10];

    }

    public byte[] getImage() {
        return image;
    }
    
    public void setImage(byte[] Image) {
        image = Image;
    }

    /**
     * Returns today's date with only hour and minute taken from the stored JSON, keeping the
     * current seconds. For example {"hour":9,"minute":30} gives 09:30 today. A missing field reads
     * as 0 through optInt, and any parse failure is logged and yields the current time unchanged.
     */
    public Calendar getDisplayTime() {  
        Calendar displayTime = Calendar.getInstance();
        try{
            JSONObject jobj;
            if(values[11] instanceof JSONObject){
            	jobj=(JSONObject)values[11];
            }else{
            	// After readFromCursor this slot holds the JSON text that toContentValues stored,
            	// so it is parsed here.
            	jobj = new JSONObject((String)values[11]);
            }
            
            int min = jobj.optInt("minute");

            LogHelper.log("BROADCAST_MESSAGE_JAR",1,"getDisplayTime min: "+min);
            int hour = jobj.optInt("hour");

            LogHelper.log("BROADCAST_MESSAGE_JAR",1,"getDisplayTime hour: "+hour);
            
            displayTime.set(Calendar.HOUR_OF_DAY, hour);
            displayTime.set(Calendar.MINUTE, min);
        }catch(Exception e){
            LogHelper.logException("BROADCAST_MESSAGE_JAR",5,"Exception getDisplayTime:  ",e);
        }
        return displayTime;
    }
    
    
	@Override
	public void deSerialize(String jsonMsg) {
		super.deSerialize(jsonMsg);

	}
	
	@Override
    public ContentValues toContentValues(){
        // Only non-null slots are written, so an update with these values leaves a row's other
        // columns as they were.
        ContentValues cv = new ContentValues();    
        
        if(values[0]!= null){
        	if(values[0] instanceof Long){
        		cv.put("msg_id", (Long)values[0]);
        	}else{
        		cv.put("msg_id", (Integer)values[0]);
        	}
        }
        if(values[1]!= null)cv.put("priority", (Integer)values[1]);
        if(values[2]!= null)cv.put("repetation", (String)values[2]);
        if(values[3]!= null)cv.put("msg_type", (String)values[3]);
        if(values[4]!= null)cv.put("msg_title", (String)values[4]); 
        if(values[5]!= null)cv.put("msg_description", (String)values[5]);
        if(values[6]!= null)cv.put("msg_title_post", (String)values[6]);
        if(values[7]!= null)cv.put("msg_description_post", (String)values[7]);
        if(values[8]!= null)cv.put("link", (String)values[8]);

		if(values[10]!= null)cv.put("image_link", (String)values[10]);
		
		// Stored as text through toString so that readFromCursor gets back a string that
		// getDisplayTime can parse.
		if(values[11]!= null)cv.put("msg_display_time", values[11].toString());
        
        if(image != null) cv.put("image",  image);
        
        // -1 is the unset marker for status and downloadRef, matching the fields' initial values.
        if(-1!=status){
			cv.put("status", status);
		}
        
        if(-1L!=downloadRef){
			cv.put("download_ref", downloadRef);
		}
        
        return cv; 
    }

    /**
     * Reverse of toContentValues, with the same column names including the spelling "repetation";
     * the id is read with getLong, so getId later takes its Long branch.
     */
    public void readFromCursor(Cursor c) {
        values[0] = c.getLong(c.getColumnIndex("msg_id"));
        values[1] = c.getInt(c.getColumnIndex("priority"));
        values[2] = c.getString(c.getColumnIndex("repetation"));
        values[3] = c.getString(c.getColumnIndex("msg_type"));
        values[4] = c.getString(c.getColumnIndex("msg_title")); 
        values[5] = c.getString(c.getColumnIndex("msg_description"));
        values[6] = c.getString(c.getColumnIndex("msg_title_post"));
        values[7] = c.getString(c.getColumnIndex("msg_description_post"));
        values[8] = c.getString(c.getColumnIndex("link"));
        values[10] = c.getString(c.getColumnIndex("image_link"));
        values[11] = c.getString(c.getColumnIndex("msg_display_time"));
        image = c.getBlob(c.getColumnIndex("image"));
        status = c.getInt(c.getColumnIndex("status"));
        downloadRef = c.getLong(c.getColumnIndex("download_ref"));
    }
    
    /**
     * A null, empty or "0000000" repetition marks a message shown once; any other string counts as
     * repeating.
     */
    public boolean isOneTime(){
        String recur = (String)values[2];
        if(recur == null || recur.isEmpty() || recur.equalsIgnoreCase("0000000")){
            return true;
        }
        return false;
    }
    
    // the repetition string holds one '0'/'1' flag per weekday, Sunday first
    public boolean isRepeatToday(){
        boolean res =false;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day is 0 to 6. On a Wednesday
        // day is 3, and for "0001000" charAt(3) is '1', so the result is true.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String reapt=(String)values[2];
        // Strings shorter than seven characters give false; a non-digit at the chosen position
        // makes Integer.valueOf throw.
        if(reapt!= null && reapt.length()>=7){
                String s =""+reapt.charAt(day);
                Integer i = Integer.valueOf(s);
                if(i == 1){
                        res = true;
                }
        }
        return res;
    }
    
    @Override
	public String toString() {
    	// Prints each key beside its slot, so slot 9 appears as "null: " followed by its value.
    	StringBuffer buf=new StringBuffer();
    	for(int i=0;i<values.length;i++){
    		buf.append(" "+keys[i]+":  "+values[i]);
    	}
		return buf.toString();
	}
    public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownloadRef() {
		return downloadRef;
	}
}
