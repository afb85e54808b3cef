/*
 * Converts between scan request objects and JSON for a server query: serialize turns a ScanInfo2
 * into a compact JSON string with short keys, and parse turns the JSON reply into a ServerResponse
 * whose StatusInfo holds the verdict. Both methods return null for null input, and they log only
 * when DebugFlags enables debugging; entry and exit traces also need the trace flag. Parse rejects
 * replies that lack required keys or carry unknown verdict or malware-type strings by returning
 * null. Malformed JSON surfaces as a JSONException from either method.
 */
package com.bratavio.cloud;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.StatusInfo;

public class IsSafeReqSerializer implements JsonConverter
{
	public IsSafeReqSerializer()
	{

	}

	@Override
	public String serialize(Object options)
	{
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		try {
			Logger.writeLog("IsSafeReq::serializeRequest: Enter");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(options == null)
			{
			if(DebugFlags.debugEnabled)
				try {
					Logger.writeLog("IsSafeReq::serializeRequest: Invalid Parameter");
				} catch (IOException e) {
					e.printStackTrace();
				}
			return null;
			}

		// Any argument other than a ScanInfo2 throws ClassCastException here.
		ScanInfo2 scanInfo = (ScanInfo2)options;
		JSONObject joRequestSIS = new JSONObject();
		try {
			joRequestSIS.put("p", scanInfo.name);
			joRequestSIS.put("vn", scanInfo.version);
			joRequestSIS.put("n", scanInfo.description);
			// A null field is left out of the output, since org.json's put with a null value
			// removes the key instead of storing it.
			joRequestSIS.put("asi", scanInfo.index);
		} catch (JSONException e) {
			if(DebugFlags.debugEnabled)
				try {
					Logger.writeLog("IsSafeReq::serializeRequest: JSONexception");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			// rethrow lets the checked JSONException leave serialize, whose signature declares
			// none; the leading throw marks this path as ending, because rethrow never returns
			// normally.
			throw rethrow(e);
		}
		if(DebugFlags.debugEnabled)
			try {
				Logger.writeLog("IsSafeReq::serializeRequest: JSONRequest : "+joRequestSIS.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled)
			try {
				Logger.writeLog("IsSafeReq::serializeRequest: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		return joRequestSIS.toString();
	}

	@Override
	public Object parse(String json) throws JSONException
	{
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled)
			try {
				Logger.writeLog("IsSafeReq::deSerializeResponse: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		if(json == null)
		{
			if(DebugFlags.debugEnabled)
				try {
					Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid argument");
				} catch (IOException e) {
					e.printStackTrace();
				}
			return null;
		}

		// An empty string is rejected the same way as null, before any parsing is tried.
		if(0 == json.length())
		{
			if(DebugFlags.debugEnabled)
				try {
					Logger.writeLog("IsSafeReq::deSerializeResponse: Empty Response");
				} catch (IOException e) {
					e.printStackTrace();
				}
			return null;
		}

		// The status object is created up front so the 200 branch can fill it; a non-200 reply
		// that is accepted returns it with no fields set here.
		ServerResponse serverResponse = new ServerResponse();
		serverResponse.status = new StatusInfo();
		try {
			JSONObject jObj = new JSONObject(json);
			if(DebugFlags.debugEnabled)
				try {
					Logger.writeLog("IsSafeReq::deSerializeResponse: JSONResponse "+jObj.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			// rc is mandatory, and the reply is discarded without it; a non-numeric rc makes
			// getInt throw a JSONException.
			if(jObj.has("rc"))
				serverResponse.resultCode = jObj.getInt("rc");
			else {
				if(DebugFlags.debugEnabled)
					try {
						Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid Response From Server");
					} catch (IOException e) {
						e.printStackTrace();
					}
				return null;
			}

			switch (serverResponse.resultCode) {
			case 200:
				// A 200 reply must carry all four of st, catid, rep and vnsc or it is rejected;
				// md5 and avn below are optional.
				if(jObj.has("st") && jObj.has("catid") && jObj.has("rep") &&  jObj.has("vnsc"))

				{
					//Map the scan status string to its code
					String verdictStr = jObj.getString("st");
					HashMap<String, Integer> verdictMap = new VerdictMap().verdicts;
					// An unknown verdict string gets null from the map, and this rejects the whole
					// reply rather than falling back to a default code.
					if(verdictMap.get(verdictStr) == null)
					{
						if(DebugFlags.debugEnabled)
							try {
								Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid scan status from server.("+verdictStr+")");
							} catch (IOException e) {
								e.printStackTrace();
							}
						return null;
					}
					serverResponse.status.priority = verdictMap.get(verdictStr);
					// Only verdict code 3 requires the mt and mn fields; for any other code, count
					// and path are not set here.
					if(3 == serverResponse.status.priority)
					{
						if(!(jObj.has("mt") && jObj.has("mn")))
						{
							if(DebugFlags.debugEnabled)
								try {
									Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid Response From Server");
								} catch (IOException e) {
									e.printStackTrace();
								}
							return null;
						}
						//Status 3 carries a malware type, mapped to its code, and a malware name
						String malwareTypeStr = jObj.getString("mt").trim();
						HashMap<String, Integer> malTypeCodes = new MalwareTypeMap().typeCodes;

						if(malTypeCodes.get(malwareTypeStr) == null)
						{
							if(DebugFlags.debugEnabled)
								try {
									Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid malware type from server.("+malwareTypeStr+") ");
								} catch (IOException e) {
									e.printStackTrace();
								}
							return null;
						}

						// The mapped malware-type code is stored in count, and the trimmed mn
						// value is stored in path.
						serverResponse.status.count = malTypeCodes.get(malwareTypeStr);
						serverResponse.status.path = jObj.getString("mn").trim();
					}

					serverResponse.status.version = jObj.getInt("catid");
					// rep is narrowed to short, so a value above 32767 wraps; for example, 40000
					// becomes -25536.
					serverResponse.status.level = (short)jObj.getInt("rep");
					if(jObj.has("md5"))
						serverResponse.status.name = jObj.getString("md5").trim();
					serverResponse.status.depth = jObj.getInt("vnsc");
					if(jObj.has("avn"))
						serverResponse.status.signature = jObj.getString("avn").trim();


				}
				else
				{
					if(DebugFlags.debugEnabled)
						try {
							Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid Response From Server");
						} catch (IOException e) {
							e.printStackTrace();
						}
					return null;
				}
				break;

			default:
				// Any code other than 200 is accepted only when mesg is present; the message is
				// logged, and the response carries just resultCode.
				if(jObj.has("mesg"))
				{
					String mesg = jObj.getString("mesg");
					if(DebugFlags.debugEnabled)
						try {
							Logger.writeLog("IsSafeReq::deSerializeResponse: msg "+mesg);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				else
				{
					if(DebugFlags.debugEnabled)
						try {
							Logger.writeLog("IsSafeReq::deSerializeResponse: Invalid Response From Server");
						} catch (IOException e) {
							e.printStackTrace();
						}
					return null;
				}
				break;
			}

		} catch (JSONException e) {
			if(DebugFlags.debugEnabled)
				try {
					Logger.writeLog("IsSafeReq::deSerializeResponse: JSONexception");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			// JSON errors are logged and then passed on to the caller unchanged.
			throw e;
		}
		if(DebugFlags.debugEnabled && DebugFlags.traceEnabled)
			try {
				Logger.writeLog("IsSafeReq::deSerializeResponse: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		return serverResponse;
	}

	// Lets a checked exception leave a method that does not declare it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T has no effect at run time, so the original exception propagates as-is and
		// the declared RuntimeException is never actually returned.
		throw (T) thrown;
	}
}
