/*
 * Holds a single ead field and exposes it as an RdmLink; it has no endpoint of its own.
 */
package com.bratavio.java.deviceapi;

import org.json.me.JSONObject;

public class EadInfo extends JsonMessage {
    public EadInfo() {
        super(1);
        initFieldNames();
    }

    private void initFieldNames() {
        keys[0] = "ead";
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    public RdmLink getEad() {
        RdmLink rdmLink = null;
        if (values[0] == null) {
            rdmLink = null;
        } else {
            // Each call builds a new RdmLink from the JSONObject's string form, and the caller
            // gets null when the field is absent.
            rdmLink = new RdmLink();

            rdmLink.deSerialize(((JSONObject) values[0]).toString());
        }
        return rdmLink;
    }
}
