/*
 * Parses a pipe-delimited license server reply, with an optional suffix after the first colon,
 * into status, timestamp, product code, plan, token and expiry fields. Instances are also built
 * directly from a status code alone.
 */
package com.bratavio.platform.license.backend;

import android.text.TextUtils;

import com.bratavio.platform.errors.BaseException;

import java.util.regex.Pattern;

public final class LicenseResponse {

    /*package*/ int status;
    /*package*/ String productCode;
    /*package*/ long timestamp;

    private String planName;
    private String token;
    private long   expiryDate;
    private String suffix;

    /*package*/ LicenseResponse(String response) throws BaseException {
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }
    }

    /*package*/ LicenseResponse(int status)  {
        this.status = status;
    }

    // "<RC>|<TS>|<PD>|<PN>|<TK>|<ED>:<EXT>"
    private void parseResponse(String response) throws BaseException {
        String sign = "";
        int index = response.indexOf(':');

        if (index != -1) {
            final String body = response.substring(0,index);
            if (index >= response.length())
                sign = "";
            else sign = response.substring(++index);
            response = body;
        }
        // Pattern.quote is needed because the split argument is a regex, where a bare "|" would
        // not match a literal pipe.
        final String[] values = TextUtils.split(response, Pattern.quote("|"));
        // Fields past the sixth are ignored. A non-numeric status, timestamp or expiry is reported
        // as the same "Invalid response" error as a short reply.
        if (values.length < 6) {
            throw new BaseException("Invalid response");
        } else {
            try {
                this.status = Integer.parseInt(values[0]);
                this.timestamp = Long.parseLong(values[1]);
                this.productCode = values[2];
                this.planName = values[3];
                this.token = values[4];
                this.expiryDate = Long.parseLong(values[5]);
                this.suffix = sign;
            } catch (NumberFormatException ex) {
                throw new BaseException("Invalid response");
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }
}
