/*
 * Parses its body on construction into parallel per-file arrays, each sized by the fileIds array,
 * though fileTypes and dateModified stay null.
 */
package com.bratavio.sdk.backup.api;

public class FileIdsResult extends BaseMessage{

	public String displayNames[];
	public Integer fileIds[];
	public Integer fileTypes[];
	public Long fileSizes[];
	public Integer storageTypes[];
	public Integer dateModified[];
	public String fileHashes[];
	
	public FileIdsResult(String body) {
		FileIdsBodySerializer parser = new FileIdsBodySerializer();
		parser.parse(this, body);
	}
}
