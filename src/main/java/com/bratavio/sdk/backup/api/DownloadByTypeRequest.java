/*
 * Request that targets url + "DownloadByType" with operation code 5, tagged with its type, and an
 * empty body.
 */
package com.bratavio.sdk.backup.api;

public class DownloadByTypeRequest extends BaseRequest {
    public String fileName;
    public int type;

    public DownloadByTypeRequest(String url, int id, String fileName) {
        this.fileName = "";
        this.type = id;
        this.fileName = fileName;
        super.setPath(url + "DownloadByType");
        // Tag text is "type=" plus the id, e.g. id 2 gives "type=2".
        super.setTag("type=" + id);
        super.setOperationCode(5);
        super.setContentType("application/json");
        // EmptyResponseHandler always returns "", so the body is empty.
        super.setBody(new EmptyResponseHandler().serialize(this));
    }
}
