package com.bratavio.platform.broadcast.backend.push;

import com.bratavio.lib.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A broadcast message announced by a push: the push payload is the URL of the message on the web
 * console, and {@link #loadWebConsoleUrl()} fetches the message JSON from there.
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
     * Returns the message JSON, or null when there is no endpoint or the console does not answer
     * it with the message.
     */
    public String loadWebConsoleUrl() {
        if (endpoint == null || endpoint.trim().length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint.trim()).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoInput(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogHelper.log("BROADCAST_MESSAGE", 5, "PushMessage: console answered " + connection.getResponseCode()
                        + " for " + endpoint);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            LogHelper.log("BROADCAST_MESSAGE", 1, "PushMessage: loaded message from " + endpoint);
            return body.toString("UTF-8");
        } catch (Exception e) {
            LogHelper.logException("BROADCAST_MESSAGE", 5, "PushMessage: loading " + endpoint + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
