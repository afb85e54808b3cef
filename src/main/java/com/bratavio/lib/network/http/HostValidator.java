package com.bratavio.lib.network.http;

import com.bratavio.lib.logging.LogHelper;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only if its name matches one of the owner's regex patterns; the SSL session is
 * not consulted.
 */
class HostValidator implements HostnameVerifier {

    HostValidator(BaseConnection base) {
        this.owner = base;
    }

    final BaseConnection owner;

    @Override
    public boolean verify(String hostname, SSLSession session) {

        boolean retVal = matchesAllowedHost(hostname);
        return retVal;
    }

    private boolean matchesAllowedHost(String hostName) {
        LogHelper.log("NETWORK", 3, "Hostname : " + hostName);
        boolean isMatched = false;
        for (String pattern : this.owner.hostPatterns) {
            // String.matches needs the whole name to match; an empty pattern list rejects every
            // host.
            if (hostName.matches(pattern)) {
                LogHelper.log("NETWORK", 3, "host is valid, return true");
                isMatched = true;
                break;
            }
        }

        if (!isMatched) {
            LogHelper.log("NETWORK", 3, "host is not valid, return false");
        }

        return isMatched;
    }
}
