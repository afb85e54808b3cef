/*
 * Writes the JSON body for an upload request and reads the reply's list of per-file records.
 * serialize maps three request fields to fixed keys. parseList turns each element of the
 * "UploadResult" array into an ItemRecord. It fills the record through the inherited
 * parseResponse, then sets its position from "fileId".
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;
import org.json.me.JSONException;
import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class UploadHandler extends ResponseBase {
    private String typeKey;
    private String firstPartKey;
    private String lastPartKey;
    private String uploadResultKey;
    private String fileIdKey;

    public UploadHandler() {
        this.typeKey = "type";
        this.firstPartKey = "firstPart";
        this.lastPartKey = "lastPart";
        this.uploadResultKey = "UploadResult";
        this.fileIdKey = "fileId";
    }

    @Override
    public String serialize(Object obj) {
        UploadRequest uploadRequest = (UploadRequest) obj;
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // fileTypeCode goes under "type", flags under "firstPart", and chunkSize under
            // "lastPart".
            jsonObject.put(this.typeKey, uploadRequest.fileTypeCode);
            jsonObject.put(this.firstPartKey, uploadRequest.flags);
            jsonObject.put(this.lastPartKey, uploadRequest.chunkSize);
            str = jsonObject.toString();
            return str;
        } catch (JSONException e) {
            LogHelper.logException("BACKUP", 5, " ", e);
            return str;
        }
    }

    public ItemRecord[] parseList(String json) {
        ItemRecord[] itemRecordArr = null;
        try {
            JSONArray jsonArray = new JSONObject(json).optJSONArray(this.uploadResultKey);
            // One record per array element; an empty array yields a zero-length array, not null.
            itemRecordArr = new ItemRecord[jsonArray.length()];
            for (int i = 0; i < itemRecordArr.length; i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                itemRecordArr[i] = new ItemRecord();
                super.parseResponse(itemRecordArr[i], jsonObject.toString());
                // The position comes from the element's "fileId", e.g. {"fileId":7} sets position
                // 7; a missing key throws JSONException.
                itemRecordArr[i].setPosition(jsonObject.getInt(this.fileIdKey));
            }
        } catch (JSONException e) {
            LogHelper.logException("BACKUP", 5, " ", e);
            // On any JSONException, records already built are discarded and null is returned.
            itemRecordArr = null;
        }
        return itemRecordArr;
    }
}
