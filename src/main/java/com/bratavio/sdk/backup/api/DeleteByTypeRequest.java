/*
 * Request that targets url + "DeleteByType" with operation code 9 and a JSON body that holds the
 * type.
 */
package com.bratavio.sdk.backup.api;

public class DeleteByTypeRequest extends BaseRequest {
    public int type;

    public DeleteByTypeRequest(String url, int id) {
        // Must come before setBody, because the handler serializes this object's type.
        this.type = id;
        super.setPath(url + "DeleteByType");
        super.setOperationCode(9);
        super.setContentType("application/json");
        super.setBody(new DeleteByTypeHandler().serialize(this));
    }
}
