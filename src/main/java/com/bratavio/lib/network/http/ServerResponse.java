/*
 * Holds the parts of one HTTP reply (response headers, body text, body stream and status code) as
 * plain settable fields, and toString prints all four.
 */
package com.bratavio.lib.network.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ServerResponse
{
    /**
     * Each header name maps to all of its values, the shape HttpURLConnection.getHeaderFields
     * returns.
     */
    private Map<String, List<String>> header;
    /**
     * The server response.
     */
    private String response;
    /**
     * Holds the input stream.
     */
    private InputStream inputStream;
    
    /**
     * Holds the HTTP status code for a request.
     */
    private int status;
    
    public Map<String, List<String>> getHeader()
    {
        return header;
    }
    
    public void setHeader(Map<String, List<String>> header)
    {
        this.header = header;
    }
    
    public String getResponse()
    {
        return response;
    }
    
    public void setResponse(String response)
    {
        this.response = response;
    }
    
    public InputStream getInputStream()
    {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    /**
     * Returns 0 until setStatus is called, since the field is a primitive int.
     */
    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * The stream is shown through its own toString, not its contents.
     */
    @Override
    public String toString()
    {
        return "QhServerResponse{" + "header=" + header + ", response='" + response + "', inputStream=" + inputStream + ", status="
                + status + '}';
    }
}
