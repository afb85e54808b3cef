/*
 * Sends HTTP POST and GET requests with set timeouts, a fixed number of attempts and one
 * remembered cookie. Each request method opens a fresh HttpURLConnection into the shared
 * connection field through openConnection2, connects, and reads the reply as a String or as a raw
 * stream. A timed-out attempt moves on to the next one, while an unknown host or another I/O error
 * ends the call at once. storeCookies keeps the first Set-Cookie value of a readable reply, and
 * later requests send it back.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpClient extends BaseConnection {

    /**
     * Holds the current attempt's connection; post, get and getStream each replace it, and
     * closeConnection disconnects whatever it holds.
     */
    private HttpURLConnection connection;

    private int readTimeout;

    private int connectTimeout;

    /**
     * First Set-Cookie value of the latest readable reply, or null before any; later requests send
     * it as the Cookie header.
     */
    private String cookie;

    /**
     * Number of attempts, not extra retries: 1 means one try, and 0 or less skips the loop so the
     * call returns null.
     */
    private int retryCount;

    public HttpClient() {
        // Plain connection with 120000 ms connect and read timeouts and a single attempt.
        this(false, 120000, 1);
    }

    public HttpClient(boolean secure, int timeout, int retryCount) {
        this(secure, timeout, timeout, retryCount);
    }

    public HttpClient(boolean secure, int connectionTimeout,
                      int readTimeout, int retryCount) {
        // Passes null certificate names, host patterns and issuer names to the base class.
        this(secure, connectionTimeout, readTimeout, retryCount, null, null, null);
    }

    public HttpClient(boolean secure, int connectionTimeout,
                      int readTimeout, int retryCount, String[] certNames, String[] patterns, String[] issuerNames) {
        super(certNames, patterns, issuerNames);
        this.connectTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;

        // initSecureConnection runs only for secure clients, after the timeouts and attempt count
        // are stored.
        if (secure) {
            initSecureConnection();
        }
    }

    /**
     * Returns the body of the first attempt that yields one. With retryCount 3, a timeout followed
     * by two 500 replies still throws TimeoutException, because the timeout is remembered across
     * attempts.
     */
    public String post(String url, Map<String, String> properties, byte[] data)
            throws NetworkException {
        String responseBody = null;
        SocketTimeoutException timeoutException = null;
        LogHelper.log("NETWORK", 3, "url  : " + url);
        for (int i = 0; i < retryCount; i++) {
            try {
                LogHelper.log("NETWORK", 3, "Attempting post try  : " + (i + 1) + " of  " + retryCount);
                // A null connection after this call means the URL could not be opened; the
                // NetworkException thrown for it is not an IOException, so it leaves the loop
                // uncaught.
                openPostConnection(url, properties);
                if (connection == null) {
                    throw new NetworkException("Unable to process your request. Please try after some time.");
                }
                // getOutputStream opens the connection itself, so connect matters only for
                // requests without data.
                if (data != null) {
                    OutputStream os = connection.getOutputStream();
                    os.write(data);
                    os.close();
                }
                connection.connect();
                String body = readResponseBody();

                // The body is already a String, so the finally block can disconnect before the
                // caller uses it.
                if (body != null) {
                    storeCookies();
                    return body;
                }
            } catch (SocketTimeoutException e) {
                // Caught ahead of IOException, its superclass, so a timeout leads to another
                // attempt instead of failing at once.
                timeoutException = e;
            } catch (UnknownHostException e) {
                // UnknownHostException is also an IOException and ends the call without further
                // attempts.
                throw new HostException("Unable to process your request. Please try after some time.");
            } catch (IOException e) {
                throw new NetworkException("Unable to process your request. Please try after some time.");
            } finally {
                // Runs after every attempt, including the one that returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        if (timeoutException != null) {
            throw new TimeoutException("Unable to process your request. Please try after some time.");
        }

        // Always null here: reaching this line means no attempt produced a body.
        return responseBody;
    }

    private void openPostConnection(String url,
                                    Map<String, String> httpProperties) {
        try {
            // Cleared first so a failure before openConnection2 assigns the field leaves null for
            // the caller to detect, not the previous call's connection.
            connection = null;
            openConnection2(url, httpProperties);
            connection.setRequestMethod("POST");
            // Required before post writes the body through getOutputStream.
            connection.setDoOutput(true);
        } catch (MalformedURLException ex) {
            // Failures are only logged; the caller learns of them through the connection field.
            LogHelper.log("NETWORK", 1, "invalid url", ex);
        } catch (ProtocolException ex) {
            LogHelper.log("NETWORK", 1, "", ex);
        } catch (IOException ex) {
            LogHelper.log("NETWORK", 1, "", ex);
        }
    }

    private void openConnection2(String url, Map<String, String> httpProperties)
            throws IOException {
        // openConnection does not contact the server yet, so headers and timeouts can still be set
        // below.
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        if (httpProperties != null) {
            Set<String> key = httpProperties.keySet();
            if (key != null) {
                Iterator<String> itr = key.iterator();
                while (itr.hasNext()) {
                    String propertyName = itr.next();
                    connection.setRequestProperty(propertyName,
                            httpProperties.get(propertyName));
                }
            }
        }

        // Set after the caller's headers, so it replaces any Cookie value given in httpProperties.
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }

        connection.setInstanceFollowRedirects(true);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * Status 200 and 300 to 305 are read as text; any other status is logged and gives null, which
     * makes the calling loop try again.
     */
    private String readResponseBody() throws IOException {
        String responseBody = null;

        try {
            java.lang.StringBuilder builder;
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_MULT_CHOICE:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                case HttpURLConnection.HTTP_USE_PROXY:
                    BufferedReader inputReader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));

                    builder = new java.lang.StringBuilder();
                    String line = null;
                    // readLine drops line terminators, so a reply with lines "a" and "b" comes
                    // back as "ab".
                    while ((line = inputReader.readLine()) != null) {
                        builder.append(line);
                    }
                    inputReader.close();

                    responseBody = builder.toString();
                    break;
                default:
                    LogHelper.log("NETWORK", 3, "HTTP status: " + connection.getResponseCode());
            }
            return responseBody;
        } catch (IOException e) {
            // Rethrown so the caller's catch blocks can tell timeouts from other I/O errors.
            LogHelper.log("NETWORK", 3, "exception in retrieving response : ", e);
            throw e;
        }
    }

    /**
     * Returns the raw stream of the server response for successful and
     * redirect status codes, null otherwise.
     */
    private InputStream getResponseStream() throws IOException {
        InputStream is = null;
        try {
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_MULT_CHOICE:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                case HttpURLConnection.HTTP_USE_PROXY:
                    is = connection.getInputStream();
                    break;
                default:
                    LogHelper.log("NETWORK", 3, "HTTP status: " + connection.getResponseCode());
            }
            return is;
        } catch (IOException e) {
            LogHelper.log("NETWORK", 3, "exception in retrieving response : ", e);
            throw e;
        }
    }

    /**
     * Non-blank data becomes the query string: url "x" with data "a=1" gives "x?a=1", and url "x?"
     * gives "x?a=1" too. Returns body, status and headers under the same attempt and exception
     * rules as post.
     */
    public ServerResponse get(String url, Map<String, String> properties,
                              String data) throws NetworkException {
        String urlWithData = url;
        ServerResponse response = null;
        if ((data != null) && (!data.trim().equals(""))) {
            if (url.endsWith("?")) {
                urlWithData = url + data;
            } else {
                urlWithData = url + "?" + data;
            }
        }

        SocketTimeoutException timeoutException = null;
        for (int i = 0; i < retryCount; i++) {
            try {
                openGetConnection(urlWithData, properties);
                if (connection == null) {
                    throw new NetworkException("Unable to process your request. Please try after some time.");
                }
                connection.connect();
                String responseBody = readResponseBody();

                if (responseBody != null) {
                    storeCookies();
                    response = new ServerResponse();
                    response.setResponse(responseBody);
                    // Status and headers are read before finally disconnects.
                    response.setStatus(connection.getResponseCode());
                    response.setHeader(connection.getHeaderFields());
                    return response;
                }
            } catch (SocketTimeoutException e) {
                timeoutException = e;
            } catch (UnknownHostException e) {
                throw new HostException("Unable to process your request. Please try after some time.");
            } catch (IOException e) {
                throw new NetworkException("Unable to process your request. Please try after some time.");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        if (timeoutException != null) {
            throw new TimeoutException("Unable to process your request. Please try after some time.");
        }

        return response;
    }

    private void openGetConnection(String url,
                                   Map<String, String> httpProperties) {
        try {
            connection = null;
            openConnection2(url, httpProperties);
            connection.setRequestMethod("GET");
        } catch (MalformedURLException ex) {
            LogHelper.log("NETWORK", 1, "invalid url", ex);
        } catch (ProtocolException ex) {
            LogHelper.log("NETWORK", 1, "", ex);
        } catch (IOException ex) {
            LogHelper.log("NETWORK", 1, "", ex);
        }

    }

    /**
     * Like get, but returns an unread InputStream, and any non-null data is appended, so empty
     * data turns "x" into "x?".
     */
    public ServerResponse getStream(String url, Map<String, String> properties,
                                    String data) throws NetworkException {
        String urlWithData = url;
        ServerResponse response = null;
        if (data != null) {
            if (url.endsWith("?")) {
                urlWithData = url + data;
            } else {
                urlWithData = url + "?" + data;
            }
        }

        SocketTimeoutException timeoutException = null;
        for (int i = 0; i < retryCount; i++) {
            try {
                // The previous attempt's connection is released before a new one is opened.
                if (i > 0) {
                    closeConnection();
                }
                openGetConnection(urlWithData, properties);
                if (connection == null) {
                    throw new NetworkException("Unable to process your request. Please try after some time.");
                }
                connection.connect();
                InputStream stream = getResponseStream();

                // No finally disconnects here: the returned stream reads from the open connection,
                // which closeConnection later disconnects.
                if (stream != null) {
                    storeCookies();
                    response = new ServerResponse();
                    response.setInputStream(stream);
                    response.setStatus(connection.getResponseCode());
                    response.setHeader(connection.getHeaderFields());
                    return response;
                }
            } catch (SocketTimeoutException e) {
                timeoutException = e;
            } catch (UnknownHostException e) {
                throw new HostException("Unable to process your request. Please try after some time.");
            } catch (IOException e) {
                // Nothing here disconnects on error; the connection stays in the field until
                // closeConnection.
                throw new NetworkException("Unable to process your request. Please try after some time.");
            }
        }

        if (timeoutException != null) {
            throw new TimeoutException("Unable to process your request. Please try after some time.");
        }

        return response;
    }

    /**
     * Keeps only the first Set-Cookie value, replacing any earlier one; a reply without Set-Cookie
     * leaves the stored cookie as it was. Callers reach it only after checking connection is
     * non-null.
     */
    private void storeCookies() {
        if (connection == null) {
            throw new IllegalStateException("Connection is not created");
        }

        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers.containsKey("Set-Cookie")) {
            List<String> cookies = headers.get("Set-Cookie");
            if (cookies != null && cookies.size() > 0)
                cookie = cookies.get(0);
        }

    }

    /**
     * Errors from disconnect are swallowed, and the field is not cleared, so a second call
     * disconnects the same connection again.
     */
    public void closeConnection() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Disconnects a connection still held, such as one behind a getStream result, when the
        // client is garbage collected.
        super.finalize();
        closeConnection();
    }

}
