/*
 * Converts an Md5List into a JSON request body and a server's JSON reply into a
 * CacheRefreshResponse. serialize writes the list items as an array under "crl". parse reads "rc"
 * and, only when it is 200, builds one ScanInfo per valid "crl" entry, using VerdictMap for the
 * "st" status and MalwareTypeMap for "mt" when the verdict priority is 3. Entries with missing
 * keys or unknown codes are logged and skipped, but a JSONException aborts the call and is
 * rethrown. All logging is gated by DebugFlags, and a failed log write only prints a stack trace.
 */
package com.bratavio.cloud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloud.ScanInfo;

public class CacheRefreshRequest implements JsonConverter {

	@Override
	public String serialize(Object _inputObj) throws JSONException {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("CacheRefreshReq::serializeRequest: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (_inputObj == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("CacheRefreshReq::serializeRequest: Invalid Parameter");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;
		}
		// Any non-null argument that is not an Md5List throws ClassCastException here.
		Md5List md5list = (Md5List) _inputObj;
		JSONObject mainobj = new JSONObject();

		try {
			JSONArray md5Array = new JSONArray();
			// Items keep their list order, and an empty list still produces {"crl":[]}.
			for (Iterator<String> it = md5list.items.iterator(); it.hasNext();) {
				md5Array.put(it.next());
			}
			mainobj.put("crl", md5Array);

		} catch (JSONException _e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("CacheRefreshReq::serializeRequest: JSONexception");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The exception is rethrown after logging, so the caller sees the failure and gets no
			// partial body.
			throw _e;
		}

		if (DebugFlags.debugEnabled) {
			try {
				Logger.writeLog("CacheRefreshReq::serializeRequest: JSONRequest : "
						+ mainobj.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("CacheRefreshReq::serializeRequest: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mainobj.toString();
	}

	@Override
	public Object parse(String _responseData) throws JSONException {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("CacheRefreshReq::deSerializeResponse: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null and empty input both return null without parsing, the same result as a reply
		// lacking "rc".
		if (_responseData == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppStatsReq::deSerializeResponse: Invalid Parameter");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		if (_responseData.length() == 0) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppStatsReq::deSerializeResponse: Empty Response");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		CacheRefreshResponse resp = new CacheRefreshResponse();
		try {
			JSONObject resObj = new JSONObject(_responseData);
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("CacheRefreshReq::deSerializeResponse: JSONResponse : "
							+ resObj.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A reply without "rc" yields null, while a reply with any non-200 code yields a
			// response whose results stay null.
			if (!resObj.has("rc")) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("CacheRefreshReq::deSerializeResponse: Invalid Response From Server");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			resp.statusCode = resObj.getInt("rc");

			if (200 == resp.statusCode) {
				JSONArray resJSONArray = new JSONArray();
				// A missing or non-array "crl" throws here and aborts the whole parse, not just
				// one entry.
				resJSONArray = resObj.getJSONArray("crl");
				resp.results = new ArrayList<ScanInfo>();
				for (int index = 0; index < resJSONArray.length(); index++) {
					ScanInfo scanInfo = new ScanInfo();
					JSONObject resJSONObject = resJSONArray.getJSONObject(index);
					// All six keys are required, and an entry lacking any of them is logged and
					// left out of results.
					if (resJSONObject.has("st") && resJSONObject.has("md5")
							&& resJSONObject.has("catid")
							&& resJSONObject.has("rep")
							&& resJSONObject.has("vnsc")
							&& resJSONObject.has("upf")) {
						String scanStatus = resJSONObject.getString("st");
						VerdictMap map = new VerdictMap();
						// A status not found in VerdictMap drops the entry, so results may hold
						// fewer items than "crl".
						if (map.verdicts.get(scanStatus) != null) {
							scanInfo.priority = map.verdicts.get(scanStatus);

							// this status must also carry the malware type and name
							if (3 == scanInfo.priority) {
								if (!resJSONObject.has("mt") || !resJSONObject.has("mn")) {
									if (DebugFlags.debugEnabled) {
										try {
											Logger.writeLog("ScanAppReq::deSerializeResponse: Invalid Response From Server");
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									continue;
								}

								String msCode = resJSONObject.getString("mt");
								MalwareTypeMap typeMap = new MalwareTypeMap();

								if (typeMap.typeCodes.get(msCode) != null) {
									// count receives the mapped type code and path the trimmed
									// "mn" value. Both are set only for priority 3.
									scanInfo.count = (int) typeMap.typeCodes
											.get(msCode);
									scanInfo.path = resJSONObject.getString(
											"mn").trim();
								} else {
									if (DebugFlags.debugEnabled) {
										try {
											Logger.writeLog("CacheRefreshReq::deSerializeResponse: Invalid malware type from server." +
													"(" + msCode + ") ");
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									continue;
								}
							}
							// A value that cannot be converted to the requested type throws
							// JSONException and fails the whole reply.
							scanInfo.version = resJSONObject.getInt("catid");
							// The cast keeps only the low 16 bits, so 70000 becomes 4464.
							scanInfo.level = (short) resJSONObject
									.getInt("rep");
							scanInfo.name = resJSONObject.getString("md5")
									.trim();
							scanInfo.depth = resJSONObject.getInt("vnsc");

							// "avn" is optional, and signature keeps its default when it is
							// absent.
							if (resJSONObject.has("avn")) {
								scanInfo.signature = resJSONObject.getString("avn").trim();
							}

							scanInfo.enabled = resJSONObject
									.getBoolean("upf");
							// An entry is added only after every required field has been read.
							resp.results.add(scanInfo);
						} else {
							if (DebugFlags.debugEnabled) {
								try {
									Logger.writeLog("CacheRefreshReq::deSerializeResponse: Invalid scan status from server." +
											"(" + scanStatus + ")");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						if (DebugFlags.debugEnabled) {
							try {
								Logger.writeLog("ScanAppReq::deSerializeResponse: Invalid Response From Server");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// "mesg" is required on non-200 replies. If it is missing, the JSONException skips
				// to the catch and is rethrown.
				String msg = resObj.getString("mesg");
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("CacheRefreshReq::deSerializeResponse: msg "
								+ msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException _e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("CacheRefreshReq::deSerializeResponse: JSONexception");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The partly filled response is discarded, and the caller receives only the exception.
			throw _e;
		}

		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("CacheRefreshReq::deSerializeResponse: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// With code 200, results can be an empty list when every entry was skipped.
		return resp;
	}
}
