/*
 * Builds the JSON stats request for an ItemList of ScanInfo entries and reads the server's reply
 * into an AppStatsResponse. serialize emits {"asl":[...]} with one object per entry, adding scan
 * fields only for entries that have a nonzero scan status. parse follows the same checks as the
 * app-info reply: null for a null or empty reply, for a missing "rc", or for a non-200 code
 * without "mesg", and JSONException for malformed text.
 */
package com.bratavio.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;

class AppStatsReq implements JsonConverter {

	AppStatsReq() {

	}

	@Override
	public String serialize(Object obj)
	{
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppStatsReq::serializeRequest: Enter");
		if ( obj == null )
		{
			if(DebugFlags.debugEnabled) writeLog("AppStatsReq::serializeRequest: Invalid Parameter");
			return null;
		}
		
		ItemList reqItemList = (ItemList)obj;
		JSONObject jsonReq = new JSONObject();

		try
		{
			JSONArray reqItemArray = new JSONArray();

			JSONObject reqItemObject;
			// Entries keep the list order; an empty list gives {"asl":[]}.
			for(ScanInfo items : reqItemList.items)
			{
				reqItemObject = new JSONObject();

				reqItemObject.put("md5", items.md5.trim());

				// A scan status of 0 means the entry carries only its md5, plus "ui" if set.
				if(0 != items.scanStatus)
				{
					reqItemObject.put("i", items.scanStatus);

					// The enabled flag is sent as 1 for true and 2 for false, so 0 never appears
					// under "sys".
					if(items.enabled)
						reqItemObject.put("sys", 1);
					else
						reqItemObject.put("sys", 2);

					// A zero value is replaced by 1, so "asi" is never 0; for example scanStatus
					// 3, enabled false, malwareName 0 and no reputation gives
					// {"md5":…,"i":3,"sys":2,"asi":1}.
					if ( 0 != items.malwareName )
					{
						reqItemObject.put("asi", items.malwareName);
					}
					else
					{
						reqItemObject.put("asi", 1);
					}

					if(null != items.reputation)
						reqItemObject.put("vn", items.reputation);
				}

				// Written independently of the scan status, so an unscanned entry can still carry
				// "ui".
				if(0 != items.malwareType)
				{
					reqItemObject.put("ui", items.malwareType);
				}

				reqItemArray.put(reqItemObject);
			}

			jsonReq.put("asl", reqItemArray);
		}
		catch(JSONException e1)
		{
			if(DebugFlags.debugEnabled) writeLog("AppStatsReq::serializeRequest: JSONexception");
			// The JSONException leaves the method unchanged even though serialize declares no
			// checked exception.
			throw rethrow(e1);
		}

		if(DebugFlags.debugEnabled) writeLog("AppStatsReq::serializeRequest: JSONRequest : "+ jsonReq.toString());

		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppStatsReq::serializeRequest: Exit");

		return jsonReq.toString();
	}

	@Override
	public Object parse(String response) throws JSONException {

		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppStatsReq::deSerializeResponse: Enter");
		if ( response == null )
		{
			if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: Invalid Parameter");
			return null;
		}
		else if( response.length() == 0 )
		{
			if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: Empty Response");
			return null;
		}

		AppStatsResponse statsResponse = new AppStatsResponse();
		JSONObject jsonRespose;
		try
		{
			jsonRespose = new JSONObject(response);
			if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: JSOResponse : "+ jsonRespose.toString());

			if( ! jsonRespose.has("rc") )
			{
				if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: Invalid Response From Server");
				return null;
			}

			statsResponse.resultCode = jsonRespose.getInt("rc");

			// A failure code with a message is only logged; the response object still comes back
			// with that code.
			if( 200 != statsResponse.resultCode  )
			{
				if( ! jsonRespose.has("mesg") )
				{
					if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: Invalid Response From Server");
					return null;
				}

				String serverMsg = jsonRespose.getString("mesg");
				if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: msg "+serverMsg);
			}

		}
		catch(JSONException e1)
		{
			if(DebugFlags.debugEnabled) writeLog("AppStatsReq::deSerializeResponse: JSONexception");
			throw e1;
		}

		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled) writeLog("AppStatsReq::deSerializeResponse: Exit");

		// Holds only the result code; callers must check it for 200.
		return statsResponse;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the exception passes through as it is.
		throw (T) thrown;
	}


	// Logger.writeLog declares IOException, which these log lines do not handle.
	private static void writeLog(String text) {
		try {
			Logger.writeLog(text);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
}
