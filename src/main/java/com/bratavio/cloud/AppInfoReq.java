/*
 * Turns one AppInfo into a JSON request string and turns the server's JSON reply into a
 * ResponseData holding the reply's result code. serialize writes the fields under short keys (md5,
 * p, vc, n, fs, vn) and returns null for a null argument or a missing version name. parse returns
 * null for a null or empty reply, for one without "rc", and for a non-200 code with no "mesg";
 * malformed JSON raises JSONException. Log lines go through a local helper that catches the
 * logger's IOException, and only print when the debug flags allow.
 */
package com.bratavio.cloud;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;

public class AppInfoReq implements JsonConverter {
	
	public AppInfoReq()
	{
		
	
	}
	
	@Override
	public String serialize(Object obj)
	{
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppInfoReq::serializeRequest: Enter");
		if ( obj == null )
		{
			if(DebugFlags.debugEnabled) writeLog("AppInfoReq::serializeRequest: Invalid Parameter");
			return null;
		}
		
		// The argument must be an AppInfo; any other type fails here with ClassCastException.
		AppInfo appInfo = (AppInfo)obj;
		
		JSONObject jsonReq = new JSONObject();
		try
		{
			jsonReq.put("md5", appInfo.md5.trim());
			jsonReq.put("p", appInfo.packageName);
			jsonReq.put("vc", appInfo.versionCode);
			jsonReq.put("n", appInfo.name);
			jsonReq.put("fs", appInfo.fileSize);
			
			// No request is built without a version name
			if(null == appInfo.versionName)
				return null;
			jsonReq.put("vn", appInfo.versionName);
			
		}
		catch(JSONException e1)
		{
			if(DebugFlags.debugEnabled) writeLog("AppInfoReq::serializeRequest: JSONexception");
			// rethrow returns RuntimeException only so this can be written as a throw, which ends
			// the branch for the compiler; the JSONException itself is what leaves the method.
			throw rethrow(e1);
		}

		if(DebugFlags.debugEnabled) writeLog("AppInfoReq::serializeRequest: JSONRequest : "+ jsonReq.toString());

		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppInfoReq::serializeRequest: Exit");
		return jsonReq.toString();
	}
	
	@Override
	public Object parse(String response) throws JSONException
	{
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppInfoReq::deSerializeResponse: Enter");
		
		if (response == null)
		{
			if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: Invalid Parameter");
			return null;
		}
		else if(response.length() == 0)
		{
			if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: Empty Response");
			return null;
		 }


		ResponseData queryFsRes = new ResponseData();

		JSONObject jsonRespose;
		try
		{
			jsonRespose = new JSONObject(response);
			if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: JSON Response : "+ jsonRespose.toString());

			// A reply without "rc" is treated like no reply, so callers get null, not a
			// ResponseData.
			if( ! jsonRespose.has("rc") )
			{
				if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: Invalid Response From Server");
				return null;
			}

			queryFsRes.status = jsonRespose.getInt("rc");

			// For a failure code the "mesg" text is required but only logged; {"rc":404} gives
			// null, while {"rc":404,"mesg":"x"} gives a ResponseData with status 404.
			if( 200 != queryFsRes.status  )
			{
				if( ! jsonRespose.has("mesg") )
				{
					if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: Invalid Response From Server");
					return null;
				}

				String serverMsg = jsonRespose.getString("mesg");
				if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: msg "+serverMsg);
			}

		}


		catch(JSONException e1)
		{
			if(DebugFlags.debugEnabled) writeLog("AppInfoReq::deSerializeResponse: JSONexception");
			throw e1;
		}

		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppInfoReq::deSerializeResponse: Exit");

		// Reached for 200, and for any other code that came with a message; callers must read
		// status to tell them apart.
		return queryFsRes;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original exception is thrown unchanged while
		// the compiler treats it as unchecked.
		throw (T) thrown;
	}

	// Logger.writeLog declares IOException, which these log lines do not handle.
	private static void writeLog(String text) {
		try {
			Logger.writeLog(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
