/*
 * Wraps one rdmLink string field, which getRdmLink returns or gives null when unset; EadInfo fills
 * it through deSerialize, and it has no endpoint of its own.
 */
package com.bratavio.java.deviceapi;

public class RdmLink extends JsonMessage {
    private int rdmLinkIndex;

    public RdmLink() {
        super(1);
        rdmLinkIndex = 0;
        keys[rdmLinkIndex] = "rdmLink";
    }

    public String getRdmLink() {
        if (values[rdmLinkIndex] == null) {
            return null;
        } else {
            return (String) values[rdmLinkIndex];
        }
    }

    @Override
    public String getEndpoint() {
        return null;
    }
}
