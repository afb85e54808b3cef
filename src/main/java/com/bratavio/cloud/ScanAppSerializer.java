package com.bratavio.cloud;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.cloudscan.StatusInfo;

/**
 * Scan-app request (type 2): asks the server for its verdict on one app, named by the TextValue
 * ScanThread passes (package name or MD5). The reply uses the keys of the other verdict replies
 * (IsSafeReqSerializer, CacheRefreshRequest): "rc", and on 200 "st" (verdict word), "p" (the name
 * asked about), "md5", "path", "catid", "rep", "upf", and for a malicious app "mt" (type word) and
 * "mn" (malware name).
 */
public class ScanAppSerializer extends TextValueReqSerializer {

	public ScanAppSerializer() {
		super("p");
	}

	@Override
	public Object parse(String json) throws JSONException {
		if (json == null || json.length() == 0) {
			return null;
		}
		JSONObject reply = new JSONObject(json);
		if (!reply.has("rc")) {
			return null;
		}
		ServerResponse response = new ServerResponse();
		response.resultCode = reply.getInt("rc");
		if (200 != response.resultCode) {
			return response;
		}
		if (!reply.has("st") || !reply.has("p")) {
			return null;
		}
		Integer verdict = new VerdictMap().verdicts.get(reply.getString("st"));
		if (verdict == null) {
			return null;
		}
		StatusInfo status = new StatusInfo();
		status.cloudScanStatus = verdict;
		status.name = reply.getString("p").trim();
		status.md5 = reply.optString("md5", null);
		status.path = reply.optString("path", null);
		status.priority = reply.optInt("catid", -1);
		status.rank = (short) reply.optInt("rep", -1);
		status.flagged = reply.optBoolean("upf", false);
		if (3 == verdict) {
			if (!reply.has("mt") || !reply.has("mn")) {
				return null;
			}
			HashMap<String, Integer> types = new MalwareTypeMap().typeCodes;
			Integer type = types.get(reply.getString("mt").trim());
			if (type == null) {
				return null;
			}
			status.malwareType = type;
			status.malwareName = reply.getString("mn").trim();
		}
		response.status = status;
		return response;
	}
}
