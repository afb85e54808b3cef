package com.bratavio.sdk.broadcastmessage;

import java.util.ArrayList;
import java.util.Collections;

import org.json.me.JSONArray;
import org.json.me.JSONObject;
import org.json.me.JSONException;

import com.bratavio.lib.logging.LogHelper;

/**
 * Holds a message as parallel arrays: keys[i] names the JSON field whose value lands in values[i].
 * A subclass fills keys after the constructor runs.
 */
class JsonMessage {

	protected String[] keys;
	protected Object[] values;
	private int size;

	public JsonMessage(int size){
		this.size=size;
		values = new Object[size];
		keys= new String[size];
	}

	/**
	 * Fills the values for the known keys from the given JSON text.
	 * @param jsonMsg JSON text, ignored when null
	 */
	public void deSerialize(String jsonMsg){
		// This check sits outside the try, so it reaches the caller. Parse errors below are only
		// logged.
		if((keys == null) || (values == null) || (keys.length != values.length) 
				|| (keys.length==0)){
			throw new IllegalArgumentException("Invalid args to serialize.");
		}
		if(jsonMsg != null){
			try{
				JSONObject jobj = new JSONObject(jsonMsg);  
				ArrayList<String> keyList= Collections.list(jobj.keys());
				for(int i=0;i<keys.length;i++){
					// Keys missing from the JSON keep their earlier values. Values of other types,
					// such as Boolean or Double, are skipped.
					if(keyList.contains(keys[i])){
						Object value=jobj.get(keys[i]);
						if (value instanceof String){
							values[i]=(String)value;
						}else if (value instanceof JSONArray){
							// arrays of objects first, then arrays of strings
							try{
								values[i]= toJsonObjectArray((JSONArray)value);
							}catch (JSONException e) {
								// If any element is not an object, the whole array is read again
								// as strings. When both forms fail, the exception thrown here is
								// caught by the outer handler and only logged.
								try {
									values[i]=toStringArray((JSONArray)value);
								} catch (JSONException e1) {
									throw new IllegalArgumentException("Invalid args to deSerialize."+e.getMessage()+" JsonString is:"+jsonMsg);
								}
							}
						}else if(value instanceof JSONObject){
							values[i]=(JSONObject)value;
						}else if(value instanceof Integer){
							values[i] = (Integer)value;
						}else if (value instanceof Long){
							values[i] = (Long)value;
						}
					}
				}
			}catch (Exception exception) {
				// Slots filled before the failure keep their new values.
				LogHelper.log("BROADCAST_MESSAGE_JAR",5,"JsonMessage.deSerialize(): Exception: "+exception);
			}
		}
	}

	/**
	 * Reads every element of the array as a string.
	 */
	public static String[] toStringArray(JSONArray jArr)throws JSONException{
		String[] result = new String[jArr.length()];
		for(int i=0;i<result.length;i++){
			result[i]= jArr.getString(i);
		}
		return result;
	}

	/**
	 * Reads every element of the array as a JSON object.
	 */
	public JSONObject[] toJsonObjectArray(JSONArray jArr)throws JSONException{
		JSONObject[] result = new JSONObject[jArr.length()];
		for(int i=0;i<result.length;i++){
			result[i]= jArr.getJSONObject(i);
		}
		return result;
	}

}
