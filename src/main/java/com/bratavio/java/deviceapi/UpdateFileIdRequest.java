/*
 * Builds a four-slot file-id update request and translates a file type name into a numeric code
 * string before storing it. The index fields fix the slot for each key, and both constructors
 * assign keys through them.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.rdm.PushControlMessages;
import com.bratavio.platform.utils.ResourceUtils;

public class UpdateFileIdRequest extends JsonMessage {
	private int requestTokenIndex = 0;
	private int fileIdsIndex = 1;
	private int fileTypeIndex = 2;
	private int actionIndex = 3;
	
	public UpdateFileIdRequest() {
		super(4);
		initFieldNames();
	}
	
	public UpdateFileIdRequest(String requestToken, String[] fileIds,
            String fileType, int action) {
		super(4);
		// initRequest assigns the same keys that initFieldNames does, then fills the values.
		initRequest(requestToken, fileIds, fileType, action);
	}
	
	private void initFieldNames(){
		keys[requestTokenIndex] = "requestToken";
		keys[fileIdsIndex] = "fileIds";
		keys[fileTypeIndex] = "fileType";
		keys[actionIndex] = "action";
	}
	
	private void initRequest(String requestToken, String[] fileIds,
            String fileType, int action) {
		keys[requestTokenIndex] = "requestToken";
		keys[fileIdsIndex] = "fileIds";
		keys[fileTypeIndex] = "fileType";
		keys[actionIndex] = "action";
		
		values[requestTokenIndex] = requestToken;
		values[fileIdsIndex] = fileIds;
		// Map the file type name to its numeric code
		if(ResourceUtils.getString(PushControlMessages.record).equalsIgnoreCase(fileType)) {
		    fileType = "5";
		} 
		else if(ResourceUtils.getString(PushControlMessages.video).equalsIgnoreCase(fileType)) {
            fileType = "6";
        } 
		else if(ResourceUtils.getString(PushControlMessages.snap).equalsIgnoreCase(fileType)) {
            fileType = "4";
        } 
		values[fileTypeIndex] = fileType;
		values[actionIndex] = action;
	}

	@Override
	public String getEndpoint() {
		return baseUrl + "rsvc/deviceapi/updateFileId/v1.0";
	}

}
