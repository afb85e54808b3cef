/*
 * Carries connection settings and a server reply (session, protocol version, host, timestamp,
 * token, status code, message) plus limits for retries, timeouts, chunk size and connection count.
 * The constructor fills every field at once. Afterwards only sessionId and host can be changed,
 * and everything else stays as built.
 */
package com.bratavio.sdk.transfer.model;

public class ConnectionConfig
{
    /**
     * The 0 initializer never survives construction, because the only constructor overwrites it.
     */
    private int sessionId = 0;
    private int protocolVersion;
    private String host;
    private long timestamp;
    private String token;
    private long statusCode;
    private String message;
    private int retryLimit;
    private int timeoutSeconds;
    private int chunkSize;
    private int maxConnections;

    /**
     * The last four parameters are adjacent ints, so passing them in the wrong order still
     * compiles and silently mixes up the limits.
     */
    public ConnectionConfig(int sessionId, int protocolVersion, String host, long timestamp,
                            String token, long statusCode, String message, int retryLimit,
                            int timeoutSeconds, int chunkSize, int maxConnections)
    {
        this.sessionId = sessionId;
        this.protocolVersion = protocolVersion;
        this.host = host;
        this.timestamp = timestamp;
        this.token = token;
        this.statusCode = statusCode;
        this.message = message;
        this.retryLimit = retryLimit;
        this.timeoutSeconds = timeoutSeconds;
        this.chunkSize = chunkSize;
        this.maxConnections = maxConnections;
    }

    /**
     * Decimal text of sessionId, so 42 gives "42" and -7 gives "-7".
     */
    public String getSessionIdText()
    {
        return String.valueOf(sessionId);
    }


    public int getSessionId()
    {
        return sessionId;
    }
    public void setSessionId(int sessionId) {

        this.sessionId = sessionId;
    }
    public int getProtocolVersion()
    {
        return protocolVersion;
    }
    public String getHost()
    {
        return host;
    }
    public void setHost(String host)
    {
        this.host = host;
    }
    public long getTimestamp()
    {
        return timestamp;
    }
    public String getToken()
    {
        return token;
    }
    public long getStatusCode()
    {
        return statusCode;
    }
    public String getMessage()
    {
        return message;
    }
    public int getRetryLimit()
    {
        return retryLimit;
    }
    public int getTimeoutSeconds()
    {
        return timeoutSeconds;
    }
    public int getChunkSize()
    {
        return chunkSize;
    }
    public int getMaxConnections()
    {
        return maxConnections;
    }
}
