/*
 * Serializer that returns an empty string for any object.
 */
package com.bratavio.sdk.backup.api;

public class EmptyResponseHandler extends ResponseBase {
    @Override
    public String serialize(Object obj) {
        return "";
    }
}
