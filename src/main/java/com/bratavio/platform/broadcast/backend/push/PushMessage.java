package com.bratavio.platform.broadcast.backend.push;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.platform.utils.ServerUrls;

/**
 * A broadcast message announced by a push: the push payload names where the message lies on the
 * web console, and {@link #loadWebConsoleUrl()} fetches the message JSON from there. A payload
 * that is not an http(s) URL is a path on the web console (ServerUrls.getMobCloudUrl()).
 */
public class PushMessage {
    private String endpoint;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Returns the message JSON, or null when there is no endpoint or the console cannot be read.
     */
    public String loadWebConsoleUrl() {
        if (endpoint == null) {
            return null;
        }
        String url = endpoint.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = ServerUrls.getMobCloudUrl();
            if (base == null) {
                LogHelper.log("BROADCAST_MESSAGE", 5, "PushMessage: no web console url for " + url);
                return null;
            }
            url = base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
        }
        try {
            String json = new HttpClient2().get(url, null);
            LogHelper.log("BROADCAST_MESSAGE", 1, "PushMessage: loaded message from " + url);
            return json;
        } catch (Exception e) {
            LogHelper.logException("BROADCAST_MESSAGE", 5, "PushMessage: loading " + url + " failed", e);
            return null;
        }
    }
}
