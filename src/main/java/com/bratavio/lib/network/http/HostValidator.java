package com.bratavio.lib.network.http;

import com.bratavio.lib.logging.LogHelper;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only if its name matches one of the owner's regex patterns and the SSL session's
 * certificate is valid for that name.
 */
class HostValidator implements HostnameVerifier {

    HostValidator(BaseConnection base) {
        this.owner = base;
        // The platform verifier is taken before this validator is installed as the default.
        HostnameVerifier current = HttpsURLConnection.getDefaultHostnameVerifier();
        this.platform = current instanceof HostValidator ? ((HostValidator) current).platform : current;
    }

    final BaseConnection owner;
    private final HostnameVerifier platform;

    @Override
    public boolean verify(String hostname, SSLSession session) {

        boolean retVal = matchesAllowedHost(hostname)
                && platform.verify(hostname, session);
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
