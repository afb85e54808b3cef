/*
 * Reads a file list JSON body into parallel arrays on a FileIdsResult, where index i of each array
 * describes one file, and serializing yields an empty body. The fileIds array decides both whether
 * anything is read and how many entries are taken from the other arrays.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FileIdsBodySerializer extends ResponseBase {

	public String fileIdsKey = "fileIds";
	public String displayNamesKey = "displayNames";
	public String fileSizeKey = "fileSize";
	public String storageTypeKey = "storageType";
	public String dateModifiedKey = "dateModified";
	public String fileHashKey = "fileHash";

	@Override
	public String serialize(Object objectToSerialize) {
		return "";
	}

	public void parse(FileIdsResult output, String body) {
		JSONObject response = null;
		JSONArray _fileIds, _displayNames, _filesize, _storageType, _fileHashes;

		try {
			response = new JSONObject(body);
			super.parseResponse(output, response.toString());

			_fileIds = response.optJSONArray(fileIdsKey);

			// A missing fileIds key sets every output array to null rather than leaving empty
			// ones.
			if (_fileIds == null) {
				output.displayNames = null;
				output.fileIds = null;
				output.fileSizes = null;
				output.storageTypes = null;
				output.fileTypes = null;
				output.dateModified = null;
				output.fileHashes = null;
			}
			else {
				// fileTypes and dateModified are not assigned on this path, so on a fresh result
				// they stay null.
				int count = _fileIds.length();
				_displayNames = response.optJSONArray(displayNamesKey);
				_filesize = response.optJSONArray(fileSizeKey);
				_storageType = response.optJSONArray(storageTypeKey);
				_fileHashes = response.optJSONArray(fileHashKey);
				output.displayNames = new String[count];
				output.fileIds = new Integer[count];
				output.fileSizes = new Long[count];
				output.storageTypes = new Integer[count];
				output.fileHashes = new String[count];
				for (int counter = 0; counter < count; counter++) {
					output.fileIds[counter] = _fileIds.getInt(counter);
					output.displayNames[counter] = _displayNames.getString(counter);					
					// An empty fileSize array leaves each size slot null, while a non-empty one
					// shorter than fileIds throws and ends the loop in the catch.
					if (_filesize.length() > 0)
						output.fileSizes[counter] = _filesize.getLong(counter);
					// Storage types follow the same rule as sizes, so an empty storageType array
					// leaves every storage type null.
					if (_storageType.length() > 0)
						output.storageTypes[counter] = _storageType.getInt(counter);
					output.fileHashes[counter] = _fileHashes.getString(counter);
				}
			}
		} catch (JSONException e) {
			LogHelper.logException (
					"BACKUP", 5, "Error while parsing file Ids response", e);
		}
	}
}
