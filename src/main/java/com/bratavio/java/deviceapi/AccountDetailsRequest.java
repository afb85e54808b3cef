/*
 * A one-field request that carries the request token, with the account-details endpoint under the
 * configured base URL.
 */
package com.bratavio.java.deviceapi;

public class AccountDetailsRequest extends JsonMessage {

    public AccountDetailsRequest(String requestToken) {
        super(1);
        keys[0] = "requestToken";
        values[0] = requestToken;
    }

    @Override
    public String getEndpoint() {
        return baseUrl + "rsvc/deviceapi/accountDetails";
    }
}
