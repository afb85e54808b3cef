/*
 * Builds the JSON body that carries a key string from a StringHolder and reads the server's reply
 * into a ResultCode, through the JsonConverter contract. serialize writes the trimmed value under
 * skey. parse stores the rc code and, for any non-200 code, requires a mesg that it logs but does
 * not keep. Null or empty input yields null from either method, and malformed JSON surfaces as
 * JSONException; all logging is gated on DebugFlags.
 */
package com.bratavio.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;

public class SecKeyReqSerializer implements JsonConverter {

	@Override
	public String serialize(Object object) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("SecKeyReq::serializeRequest: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (object == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SecKeyReq::serializeRequest: Invalid argument");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		// The cast assumes a StringHolder, and its value must be non-null, because trim is called
		// on it and only JSONException is caught here.
		StringHolder secondaryKeyHolder = (StringHolder) object;
		JSONObject jsonPostObject = new JSONObject();
		
		try {

			jsonPostObject.put("skey", secondaryKeyHolder.value.trim());
		} catch (JSONException e) {

			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SecKeyReq::serializeRequest: JSONexception");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// sneakyThrow rethrows the JSONException unchanged even though serialize does not
			// declare it.
			throw sneakyThrow(e);
		}

		if (DebugFlags.debugEnabled) {
			try {
				// The request body carries the key itself, so only its size is logged.
				Logger.writeLog("SecKeyReq::serializeRequest: JSONRequest : " + jsonPostObject.length() + " field(s)");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("SecKeyReq::serializeRequest: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonPostObject.toString();
	}

	@Override
	public Object parse(String response) throws JSONException {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("SecKeyReq::deSerializeResponse: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null or empty responses skip object creation and return null.
		ResultCode responseObject = null;

		if (response == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SecKeyReq::deSerializeResponse: Invalid argument");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if(response.length() == 0){
			if (DebugFlags.debugEnabled) 
			{
				try {
					Logger.writeLog("SecKeyReq::deSerializeResponse: Empty Response");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			
			responseObject = new ResultCode();	

			try {
				JSONObject jsonObj = new JSONObject(response);

				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("SecKeyReq::deSerializeResponse: JSONResponse " + jsonObj.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(!jsonObj.has("rc"))
				{
					if (DebugFlags.debugEnabled) 
					{
						try {
							Logger.writeLog("SecKeyReq::deSerializeResponse: Invalid Response From Server");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// A body without rc returns null before the Exit trace line runs.
					return null;
				}

				// A 200 reply needs nothing beyond rc: {"rc":200} yields value 200, while
				// {"rc":500,"mesg":"m"} yields value 500 and logs m.
				responseObject.value = jsonObj.getInt("rc");
				if (HttpURLConnection.HTTP_OK != responseObject.value) {
					if(!jsonObj.has("mesg"))
					{
						if (DebugFlags.debugEnabled) 
						{
							try {
								Logger.writeLog("SecKeyReq::deSerializeResponse: Invalid Response From Server");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// A non-200 reply without mesg is treated as malformed and discards the
						// code already read.
						return null;
					}
					String msg = jsonObj.getString("mesg");
					
					if (DebugFlags.debugEnabled) 
					{
						try {
							Logger.writeLog("SecKeyReq::deSerializeResponse: msg " + msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}catch (JSONException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("SecKeyReq::deSerializeResponse: JSONexception");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// Only JSONException is caught; any other exception passes through uncaught, with
				// no null fallback as in the registration parser.
				throw e;
			}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
				try {
					Logger.writeLog("SecKeyReq::deSerializeResponse: Exit");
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
		// The cast to the erased T is unchecked, so the compiler accepts throwing a checked
		// exception here; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
