/*
 * Sends HTTP POST and GET requests through HttpURLConnection, retrying each one up to retryCount
 * times and turning failures into the library's network exceptions. The public post, get and
 * getStream methods each call a prepare method, which opens the connection through openConnection3
 * with the configured timeouts and headers. They then connect and read the status through
 * readResponse or openStream. All of them share the single connection field, so one instance
 * carries one request at a time and each attempt replaces the previous connection. post and get
 * disconnect after every attempt, while getStream leaves the connection open behind the stream it
 * returns.
 */
package com.bratavio.lib.network.http;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.exception.HostException;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.TimeoutException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

/**
 * Http Client Using HttpUrlConnection <br/>
 */
public class HttpClient2 extends BaseConnection
{
    // Total attempts per request
    private int retryCount;
    /**
     * Shared by every request method and by disconnect(); each prepare method sets it to null
     * before opening, so a non-null value afterwards means a connection was created.
     */
    private HttpURLConnection connection;
    /**
     * Milliseconds, as HttpURLConnection takes them; the shorter constructors pass 120 * 1000,
     * which is 120000 ms or two minutes.
     */
    private int connectTimeout;
    /**
     * Milliseconds to wait for data once connected; exceeding it throws SocketTimeoutException,
     * which the request loops treat as a retryable timeout.
     */
    private int readTimeout;

    /**
     * No network hook, two-minute timeouts and a single attempt, so a timeout is never retried.
     */
    public HttpClient2()
    {
        this(false, 120 * 1000, 1);
    }

    public HttpClient2(boolean networkHook)
    {
        this(networkHook, 120 * 1000, 1);
    }

    public HttpClient2(int requestTimeout, int retryCount)
    {
        this(false, requestTimeout, retryCount);
    }

    /**
     * requestTimeout becomes both the connect timeout and the read timeout.
     */
    public HttpClient2(boolean networkHook, int requestTimeout, int retryCount)
    {
        this(networkHook, requestTimeout, requestTimeout, retryCount);
    }

    public HttpClient2(boolean networkHook, int connectTimeout, int readTimeout, int retryCount)
    {
        this(networkHook, connectTimeout, readTimeout, retryCount, null, null, null);
    }

    /**
     * Every other constructor ends here; the three arrays go to BaseConnection as given, and are
     * all null when one of the shorter constructors is used.
     */
    public HttpClient2(boolean networkHook, int connectTimeout, int readTimeout, int retryCount, String[] domains, String[] dns,
            String[] exceptionalDomains)
    {
        super(domains, dns, exceptionalDomains);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        // A retryCount of zero or less skips every request loop, so no request is sent and post,
        // get and getStream all return null.
        this.retryCount = retryCount;
        // Enabling it for network hook
        if (networkHook)
        {
            configureTls();
        }
    }

    /**
     * Posts the data to the given url
     * 
     * @param url to be opened
     * @param data data as string to be posted
     * @return String containing the server response. Will return null if the
     * server answered with an unexpected status
     * @throws NetworkException 
     */
    public String post(String url, String data) throws NetworkException
    {
        return post(url, null, data);
    }

    /**
     * Posts the data to the given url
     * 
     * @param url to be opened
     * @param map , contains request headers
     * @param data data as string to be posted
     * @return String containing the server response. Will return null if the
     * server answered with an unexpected status
     * @throws NetworkException 
     */
    public String post(String url, Map<String, String> map, String data) throws NetworkException
    {
        String responseData = null;
        LogHelper.log("NETWORK", 3, "url  : " + url);
        LogHelper.log("NETWORK", 3, "data  : " + data);
        // Encoded once with the platform default charset and reused by every attempt.
        byte[] bytes = data != null ? data.getBytes() : null;
        // Never cleared once set: with retryCount 3, a timeout on attempt 1 followed by two
        // unexpected statuses still ends in TimeoutException.
        SocketTimeoutException socketTimeoutException = null;
        for (int i = 0; i < retryCount; i++)
        {
            try
            {
                LogHelper.log("NETWORK", 3, "Attempting post try  : " + (i + 1) + " of  " + retryCount);
                // Failures while opening are logged inside preparePost and leave no connection,
                // so the request is ended with a NetworkException.
                preparePost(url, map);
                if (connection == null)
                {
                    throw new NetworkException("Unable to process your request. Please try after some time.");
                }
                if (data != null)
                {
                    // getOutputStream opens the connection itself, so the body can be written
                    // first; the connect() call that follows then has no further effect.
                    OutputStream os = connection.getOutputStream();
                    os.write(bytes);
                    os.close();
                }
                connection.connect();
                responseData = readResponse();
                // Null means readResponse saw an unexpected status, so the loop tries again
                // instead of returning.
                if (responseData != null)
                {
                    return responseData;
                }
            }
            catch (SocketTimeoutException e)
            {
                socketTimeoutException = e;
            }
            catch (UnknownHostException e)
            {
                throw new HostException("Unable to process your request. Please try after some time.");
            }
            catch (IOException e)
            {
                // Handling all the exception
                throw new NetworkException("Unable to process your request. Please try after some time.");
            }
            finally
            {
                // Also runs before the return above, which is fine because the body has already
                // been read fully into the string.
                disconnect();
            }
        }
        if (socketTimeoutException != null)
        {
            throw new TimeoutException("Unable to process your request. Please try after some time.");
        }
        // Null here means every attempt got an unexpected status.
        return responseData;
    }

    /**
     * setDoOutput(true) is what allows post to call getOutputStream for the body; GET preparation
     * omits it.
     */
    private void preparePost(String url, Map<String, String> map)
    {
        connection = null;
        try
        {
            openConnection3(url, map);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        }
        catch (MalformedURLException e)
        {
            LogHelper.logException("NETWORK", 1, "invalid url", e);
        }
        catch (ProtocolException e)
        {
            LogHelper.logException("NETWORK", 1, "", e);
        }
        catch (IOException e)
        {
            LogHelper.logException("NETWORK", 1, "", e);
        }
    }

    /**
     * 200 and the listed 3xx statuses are read in full into a string, any other status is logged
     * and gives null, and I/O errors are logged and rethrown so the caller can retry or map them.
     */
    private String readResponse() throws IOException
    {
        String response = null;
        try
        {
            int code = connection.getResponseCode();
            switch (code)
            {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            // A 304 carries no body under HTTP rules, so it yields an empty string, which callers
            // take as success rather than retrying.
            case HttpURLConnection.HTTP_NOT_MODIFIED:
            case HttpURLConnection.HTTP_USE_PROXY:
                // Decoded with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // readLine drops line terminators, so a body of "a\nb" becomes "ab".
                    builder.append(line);
                }
                reader.close();
                response = builder.toString();
                break;
            default:
                LogHelper.log("NETWORK", 3, "HTTP status: " + code);
            }
        }
        catch (IOException e)
        {
            LogHelper.logException("NETWORK", 3, "exception in retrieving response : ", e);
            throw e;
        }
        return response;
    }

    /**
     * Applies the same status rule as readResponse but returns the live input stream unread, so
     * the connection has to stay open until the caller has consumed it.
     */
    private InputStream openStream() throws IOException
    {
        InputStream inStream = null;
        try
        {
            int code = connection.getResponseCode();
            switch (code)
            {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HttpURLConnection.HTTP_NOT_MODIFIED:
            case HttpURLConnection.HTTP_USE_PROXY:
                inStream = connection.getInputStream();
                break;
            default:
                LogHelper.log("NETWORK", 3, "HTTP status: " + code);
            }
        }
        catch (IOException e)
        {
            LogHelper.logException("NETWORK", 3, "exception in retrieving response : ", e);
            throw e;
        }
        return inStream;
    }

    public String get(String url, String data)
    {
        return get(url, null, data);
    }

    /**
     * Get method to get response from HTTP server.
     * 
     * @param url to be opened
     * @param map request headers
     * @param data query string appended to the url
     */
    public String get(String url, Map<String, String> map, String data)
    {
        // The checked network exceptions are rethrown without being declared
        try
        {
            String response = null;
            if (data != null)
            {
                if (url.endsWith("?"))
                {
                    url += data;
                }
                else
                {
                    url += "?" + data;
                }
            }
            SocketTimeoutException socketTimeoutException = null;
            // Like post, this loop disconnects after every attempt.
            for (int i = 0; i < retryCount; i++)
            {
                try
                {
                    prepareGet(url, map);
                    // A failed open ends the request at once here, whereas getStream moves on to
                    // its next attempt.
                    if (connection == null)
                    {
                        throw new NetworkException("Unable to process your request. Please try after some time.");
                    }
                    connection.connect();
                    response = readResponse();
                    if (response != null)
                    {
                        return response;
                    }
                }
                catch (SocketTimeoutException e)
                {
                    socketTimeoutException = e;
                }
                catch (UnknownHostException e)
                {
                    throw new HostException("Unable to process your request. Please try after some time.");
                }
                catch (IOException e)
                {
                    // Handling all the exception
                    throw new NetworkException("Unable to process your request. Please try after some time.");
                }
                finally
                {
                    disconnect();
                }
            }

            // Thrown whenever any attempt timed out, even if later attempts got unexpected
            // statuses.
            if (socketTimeoutException != null)
            {
                throw new TimeoutException("Unable to reach Northwind Activation Server. Please try again later.");
            }
            return response;
        }
        catch (Throwable thrown)
        {
            // sneakyThrow rethrows the same object, so callers receive the original HostException,
            // NetworkException, TimeoutException or runtime error rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    private void prepareGet(String url, Map<String, String> map)
    {
        connection = null;
        try
        {
            openConnection3(url, map);
            connection.setRequestMethod("GET");
        }
        catch (MalformedURLException e)
        {
            LogHelper.logException("NETWORK", 1, "invalid url", e);
        }
        catch (ProtocolException e)
        {
            LogHelper.logException("NETWORK", 1, "", e);
        }
        catch (IOException e)
        {
            LogHelper.logException("NETWORK", 1, "", e);
        }
    }

    /**
     * Configures the connection without connecting; headers may be null for none,
     * setRequestProperty replaces any earlier value for the same name, and the caller must set the
     * request method before connect().
     */
    private void openConnection3(String url, Map<String, String> headers) throws IOException
    {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        if (headers != null)
        {
            Set<String> keys = headers.keySet();
            if (keys != null)
            {
                for (String key : keys)
                {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
        }
        connection.setInstanceFollowRedirects(true);
        connection.setReadTimeout(readTimeout);
    }

    public InputStream getStream(String url, String data) throws NetworkException
    {
        return getStream(url, null, data);
    }

    /**
     * Get method to get stream from InputStream.
     * 
     * @param url to be opened
     * @param map request headers
     * @param data query string appended to the url
     */
    public InputStream getStream(String url, Map<String, String> map, String data) throws NetworkException
    {
        InputStream inStream = null;
        if (data != null)
        {
            if (url.endsWith("?"))
            {
                url += data;
            }
            else
            {
                url += "?" + data;
            }
        }
        SocketTimeoutException socketTimeoutException = null;
        for (int i = 0; i < retryCount; i++)
        {
            try
            {
                // The previous attempt's connection is released before a new one is opened.
                if (i > 0)
                {
                    disconnect();
                }
                prepareGet(url, map);
                // connection stays null when the open failed, so that attempt is
                // skipped instead of throwing.
                if (connection != null)
                {
                    connection.connect();
                    // On success the connection stays open because the returned stream reads from
                    // it; it remains in the connection field until the next request on this
                    // instance replaces it.
                    inStream = openStream();
                    if (inStream != null)
                    {
                        return inStream;
                    }
                }
            }
            catch (SocketTimeoutException e)
            {
                socketTimeoutException = e;
            }
            catch (UnknownHostException e)
            {
                throw new HostException("Unable to process your request. Please try after some time.");
            }
            catch (IOException e)
            {
                // Handling all the exception
                throw new NetworkException("Unable to process your request. Please try after some time.");
            }
        }

        // In this method a timeout on any attempt is reported as a plain NetworkException.
        if (socketTimeoutException != null)
        {
            throw new NetworkException("Unable to process your request. Please try after some time.");
        }
        // Null when every attempt failed to open or got an unexpected status, so callers must
        // check for null.
        return inStream;
    }

    /**
     * Any exception from the underlying disconnect is swallowed, and the field itself is not
     * cleared.
     */
    public void disconnect()
    {
        if (connection != null)
        {
            try
            {
                connection.disconnect();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Releases a still-open connection, such as the one behind a stream from getStream, when the
     * instance is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        disconnect();
    }

    /**
     * Checks whether the passed URL is reachable or not.
     * 
     * @param mUrl URL which is to be checked
     * @param timeout timeout for the connection
     * @return true if reachable, false can't be reached with the
     *         provided timeout
     */
    public static final boolean isReachable(String mUrl, int timeout)
    {
        // Works on its own local connection and touches none of the instance's fields or timeouts.
        HttpURLConnection urlc = null;
        try
        {
            URL url = new URL(mUrl);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Android Application");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect step is bounded; waiting for the status uses the connection's
            // default read timeout.
            urlc.setConnectTimeout(timeout);
            urlc.connect();
            // Only status 200 counts; any other status or an IOException gives false.
            if (HttpURLConnection.HTTP_OK == urlc.getResponseCode())
            {
                return true;
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (urlc != null)
            {
                urlc.disconnect();
            }
        }
        return false;
    }

    /**
     * The cast to the inferred unchecked type T is erased, so the original throwable is thrown
     * unchanged even when it is a checked exception the caller does not declare; the
     * RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler sees
     * the method end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
