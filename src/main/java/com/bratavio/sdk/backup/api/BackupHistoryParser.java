/*
 * Reads a backup history JSON body into parallel arrays on a BackupHistoryResult, and serializing
 * yields an empty body. Base fields are parsed first, then index i of each array describes one
 * entry.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class BackupHistoryParser extends ResponseBase {

	public String countKey = "count";
	public String fileTypeKey = "fileType";
	public String totalSizeKey = "totalSize";

	@Override
	public String serialize(Object objectToSerialize) {
		return "";
	}

	public void parse(BackupHistoryResult output, String body) {
		JSONArray _count, _fileType, _totalSize;
		JSONObject response = null;

		try {
			response = new JSONObject(body);
			super.parseResponse(output, response.toString());

			_count = response.optJSONArray(countKey);
			_fileType = response.optJSONArray(fileTypeKey);
			_totalSize = response.optJSONArray(totalSizeKey);

			// The length of the count array sizes all three outputs, and if it is absent they keep
			// their previous values.
			if (_count != null) {
				int count = _count.length();
				output.counts = new Integer[count];
				output.fileTypes = new Integer[count];
				output.totalSizes = new Long[count];
				for (int counter = 0; counter < count; counter++) {
					output.counts[counter] = _count.getInt(counter);
					output.fileTypes[counter] = _fileType.getInt(counter);
					output.totalSizes[counter] = _totalSize.getLong(counter);
				}
			}
		} catch (JSONException e) {
			// If a fileType or totalSize array is shorter than count, the read throws partway
			// through, which leaves the later slots null.
			LogHelper.logException (
					"BACKUP", 5, "Error while parsing backup history response", e);
		}	
	}

}
