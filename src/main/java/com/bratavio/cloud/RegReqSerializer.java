/*
 * Converts an AppInfo2 into a JSON request body and turns the JSON reply into a StatusResult
 * through the JsonConverter contract. serialize passes packageName, buildNumber and deviceId
 * through CryptoUtil.encryptWithSecondaryKey and writes the other fields as plain trimmed text.
 * parse reads the rc code and, on 200, the signid and a pubkey that it hands to
 * CryptoUtil.decrypt. Both methods return null for null input or a body missing required keys. All
 * logging is gated on DebugFlags, with the trace flag adding Enter and Exit lines.
 */
package com.bratavio.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.util.CryptoUtil;

public class RegReqSerializer implements JsonConverter {

	@Override
	public String serialize(Object object) {
		
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{
			try {
				Logger.writeLog("RegReq::serializeRequest: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (object == null) {
			if (DebugFlags.debugEnabled) 
			{
				try {
					Logger.writeLog("RegReq::serializeRequest: Invalid Parameter");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
	
		// The cast assumes callers pass an AppInfo2; any other type throws ClassCastException out
		// of serialize.
		AppInfo2 appInfo = (AppInfo2)object;
		JSONObject jsonObj = new JSONObject();	
		
		try {
			// A failure in any of these three encryptions, including a null field reaching trim,
			// is caught below and makes the whole result null, so no partially filled JSON is
			// returned.
			try{
				CryptoUtil cryptoUtil = new CryptoUtil();
				jsonObj.put("l", cryptoUtil.encryptWithSecondaryKey(appInfo.packageName.trim()));
				jsonObj.put("ci", cryptoUtil.encryptWithSecondaryKey(appInfo.buildNumber.trim()));
				jsonObj.put("hc", cryptoUtil.encryptWithSecondaryKey(appInfo.deviceId.trim()));
			}catch(Exception e){
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("RegReq::serializeRequest: Exception in encryptBodyParam");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			}
				
			// versionName and language are trimmed outside the inner catch, so they must be
			// non-null; region is optional and is skipped when null.
			jsonObj.put("pk", appInfo.versionName.trim());
			jsonObj.put("os", appInfo.language.trim());	
			if(appInfo.region != null){
				jsonObj.put("di", appInfo.region.trim());
			}
			// cc is written only when platform is set; the unset -1 leaves the key out.
			if(appInfo.platform != -1){
				jsonObj.put("cc", appInfo.platform);
			}
		}
		catch (JSONException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("RegReq::serializeRequest: JSONexception");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// The JSONException is rethrown unchanged through sneakyThrow, since serialize cannot
			// declare it; the throw keyword only satisfies the compiler, as sneakyThrow never
			// returns.
			throw sneakyThrow(e);
		}


		if (DebugFlags.debugEnabled) {
			try {
				Logger.writeLog("RegReq::serializeRequest: JSONRequest : " + jsonObj.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("RegReq::serializeRequest: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObj.toString();
	}

	@Override
	public Object parse(String response) throws JSONException {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("RegReq::deSerializeResponse: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stays null for null or empty input, so callers get null rather than an empty result.
		StatusResult responseObject = null;
		
		if (response == null) {
			if (DebugFlags.debugEnabled) 
			{
				try {
					Logger.writeLog("RegReq::deSerializeResponse: Invalid Parameter");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if(response.length() == 0){
			if (DebugFlags.debugEnabled) 
			{
				try {
					Logger.writeLog("RegReq::deSerializeResponse: Empty Response");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			
			responseObject = new StatusResult();

			try {	
				JSONObject jsonObj = new JSONObject(response);

				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("RegReq::deSerializeResponse: JSONResponse : " + jsonObj.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(!jsonObj.has("rc"))
				{
					if (DebugFlags.debugEnabled) 
					{
						try {
							Logger.writeLog("RegReq::deSerializeResponse: Invalid Response From Server");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Returning from inside the try discards the new object and skips the Exit
					// trace line below.
					return null;
				}
				// The code is stored before branching, so any later early return drops it along
				// with the object.
				responseObject.code = jsonObj.getInt("rc");
				// For example, {"rc":200,"signid":"a","pubkey":"b"} gives code 200, text "a" and
				// detail decrypt("b"), while {"rc":403,"mesg":"m"} gives code 403, leaves text and
				// detail unset and logs m.
				if (HttpURLConnection.HTTP_OK == responseObject.code) {
					
					if(!(jsonObj.has("signid") && jsonObj.has("pubkey"))){
						if (DebugFlags.debugEnabled) 
						{
							try {
								Logger.writeLog("RegReq::deSerializeResponse: Invalid Response From Server");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return null;	
					}
					
					responseObject.text = jsonObj.getString("signid");
					
					String encryptedString = jsonObj.getString("pubkey");

					CryptoUtil cyptUtil = new CryptoUtil();
					// If decrypt throws, the generic catch below nulls the whole result, even
					// though code and text were already set.
					responseObject.detail = cyptUtil.decrypt(encryptedString);
				} else 
				{
					// Non-200 replies keep only the code; mesg is logged, not stored, and a
					// missing mesg voids the result.
					if(!jsonObj.has("mesg"))
					{
						if (DebugFlags.debugEnabled) 
						{
							try {
								Logger.writeLog("RegReq::deSerializeResponse: Invalid Response From Server");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
					
					String msg = jsonObj.getString("mesg");;
					if (DebugFlags.debugEnabled) 
					{
						try {
							Logger.writeLog("RegReq::deSerializeResponse: msg " + msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (JSONException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("RegReq::deSerializeResponse: JSONexception");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// Malformed JSON or a non-numeric rc propagates as JSONException, unlike other
				// failures, which yield null.
				throw e;
			} catch (Exception e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("RegReq::deSerializeResponse: Exception");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				responseObject = null;
			}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
				try {
					Logger.writeLog("RegReq::deSerializeResponse: Exit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return responseObject;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to the erased T lets a checked exception leave without a throws
		// clause; the RuntimeException return type exists only so callers can write throw.
		throw (T) thrown;
	}
}
