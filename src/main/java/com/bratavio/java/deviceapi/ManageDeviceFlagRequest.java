/*
 * Sends the request token and the remote-management flag to the set-manage-device-flag endpoint.
 */
package com.bratavio.java.deviceapi;

public class ManageDeviceFlagRequest extends JsonMessage {
    public ManageDeviceFlagRequest(String requestToken, boolean manageDeviceRemotely) {
        super(2);
        initFieldNames();

        values[0] = requestToken;
        // The flag goes out as the string true or false, unlike the messages that store flags as
        // integers.
        values[1] = Boolean.valueOf(manageDeviceRemotely).toString();
    }

    private void initFieldNames() {
        keys[0] = "requestToken";
        keys[1] = "manageDeviceRemotely";
    }

    @Override
    public String getEndpoint() {
        return (new StringBuilder()).append(baseUrl).append("rsvc/deviceapi/setManageDeviceFlag/v1.0").toString();
    }

}
