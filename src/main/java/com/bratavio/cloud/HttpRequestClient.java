/*
 * Sends one form-encoded HTTP POST to a versioned endpoint and reads back its answer.
 * initConnection must run first to store the timeouts, token and header mode and to build the URL.
 * sendRequest then opens a fresh connection, picks the token header and keep-alive setting, and
 * writes the body. receiveResponse reads the status from that same connection and then releases
 * it. The connection, output stream and reader live in fields shared by these methods and close,
 * so a second sendRequest before receiveResponse replaces the first connection in those fields.
 * I/O failures surface as RequestException with code 9, while statuses other than 200 give null.
 */
package com.bratavio.cloud;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.error.RequestException;

public class HttpRequestClient {
	/**
	 * Set by sendRequest and read by receiveResponse, which needs it non-null; both close and
	 * receiveResponse disconnect it.
	 */
	private HttpURLConnection connection = null;
	private DataOutputStream outputStream = null;
	private BufferedReader reader = null;
	/**
	 * Both timeouts go straight to HttpURLConnection, so they are in milliseconds and 0 means wait
	 * indefinitely.
	 */
	private int readTimeout;
	private int connectTimeout;
	private URL url;
	private String authToken = null;
	/**
	 * Chooses both the header that carries authToken and the JVM keep-alive setting in
	 * sendRequest.
	 */
	private boolean useRegistrationHeader = false;

	/**
	 * Stores the settings first, so they are kept even if building the URL fails and false is
	 * returned; on failure url keeps its previous value, which is null on a first call.
	 */
	public boolean initConnection(String host, int port, String apiVersion, int readTimeout, int connectTimeout, String authToken, boolean useRegistrationHeader) {
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		this.authToken = authToken;
		this.useRegistrationHeader = useRegistrationHeader;

		try {
			if (80 == port) {
				url = new URL("http://" + host + "/" + apiVersion);
			} else  {
				url = new URL("http://" + host + ":" + port + "/" + apiVersion);
			}			
		} catch (Exception e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::initInet: Exception while calling mSocket.getOutputStream()");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns false without touching the network when req is null, and true once the body has been
	 * written and the stream closed; the status is not read here, so true does not mean the server
	 * accepted the request.
	 */
	public boolean sendRequest(final String req) throws RequestException {
		String decodedRequest;
		boolean retVal = false;

		if (req == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::sendRequest: Invalid params");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// The JSON text becomes a single form field; e.g. {"a":1} encodes to
				// json=%7B%22a%22%3A1%7D, 22 characters.
				decodedRequest = new String("json=" + URLEncoder.encode(req, "UTF-8"));

				// keep-alive is enabled only for registration requests
				if (useRegistrationHeader) {
					// This is a JVM-wide system property, so it also applies to other
					// HttpURLConnection users in the same process; it is set before openConnection
					// so the new connection sees it.
					System.setProperty("http.keepAlive", "true");
				} else {
					System.setProperty("http.keepAlive", "false");
				}
				// url must come from a successful initConnection; if it is null, the
				// NullPointerException lands in the generic catch below and is rethrown as a
				// Generic Exception RequestException.
				connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				connection.setRequestMethod("POST");

				// for registration requests the token goes in the special
				// header value, otherwise in the Authorization header
				if (useRegistrationHeader) {
					connection.setRequestProperty("X-QH-Registration",
							authToken);
				} else {
					connection.setRequestProperty("Authorization", authToken);
				}

				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// The length is counted in UTF-8 bytes of the same string written below;
				// URL-encoded text is plain ASCII, so it equals the character count, 22 in the
				// example above.
				connection.setRequestProperty("Content-Length",
						Integer.toString(decodedRequest.getBytes("UTF-8").length));
				connection.setRequestProperty("charset", "utf-8");

				outputStream = new DataOutputStream(connection.getOutputStream());

				outputStream.write(decodedRequest.getBytes("UTF-8"));

				outputStream.flush();

				outputStream.close();

				retVal = true;
			} catch (MalformedURLException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: Inet::sendRequest: MalformedURLException while calling mBufferedWriter.write() or mBufferedWriter.newLine() or mBufferedWriter.flush() : "
								+ e.getMessage());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				throw new RequestException("sendRequest", "Malformed URL", RequestException.stackTraceToString(e), 9, e);
			} catch (IOException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: Inet::sendRequest: IOException while calling mBufferedWriter.write() or mBufferedWriter.newLine() or mBufferedWriter.flush() : "
								+ e.getMessage());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				throw new RequestException("sendRequest", "IOException", RequestException.stackTraceToString(e), 9, e);
			} catch (Exception e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: Inet::sendRequest: Exception while calling mBufferedWriter.write() or mBufferedWriter.newLine() or mBufferedWriter.flush()");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				throw new RequestException("sendRequest", "Generic Exception", RequestException.stackTraceToString(e), 9, e);
			}
		}
		return retVal;
	}

	/**
	 * Must follow sendRequest on the same instance, since it reads the status from the connection
	 * field; called without one, the NullPointerException becomes a Generic Exception
	 * RequestException.
	 */
	public KeyValue receiveResponse() throws RequestException {
		String response = new String();
		String tempresponse;
		KeyValue retVal = new KeyValue();

		try {
			// Reading the status waits for the server's reply; only HTTP_OK yields a result
			// object, and every other status, listed or not, returns null after an optional log
			// line.
			int responseCode = connection.getResponseCode();
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// value holds the X-QH-Key-Selection header, or null when the server sends none.
				retVal.value = connection.getHeaderField("X-QH-Key-Selection");
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// readLine strips line terminators, so a body "ab\ncd\n" becomes "abcd" in
				// response.
				while ((tempresponse = reader.readLine()) != null) {
					response += tempresponse;
				}
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_BAD_REQUEST");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// An early return still runs the finally block, so the reader, stream and
				// connection are released on every path.
				return null;
			case HttpURLConnection.HTTP_FORBIDDEN:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_FORBIDDEN");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_CLIENT_TIMEOUT");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case HttpURLConnection.HTTP_CONFLICT:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_CONFLICT");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_ENTITY_TOO_LARGE");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_INTERNAL_ERROR");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case 502:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_BAD_GATEWAY");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case HttpURLConnection.HTTP_UNAVAILABLE:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_UNAVAILABLE");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_UNAUTHORIZED");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case 415:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: Inet::receiveResponse: HTTP_UNSUPPORTED_TYPE");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			case 504:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_GATEWAY_TIMEOUT");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case 404:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_NOT_FOUND");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			case 414:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: QHInet::receiveResponse: HTTP_REQ_TOO_LONG");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return null;
			default:
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: Inet::receiveResponse: Response Code: " + responseCode);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		} catch (IOException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::receiveResponse: IOException while calling mBufferedReader.readLine() : "
							+ e.getMessage());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			throw new RequestException("receiveResponse", "IOException", RequestException.stackTraceToString(e), 9, e);
		} catch (Exception e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::receiveResponse: Exception while calling mBufferedReader.readLine() : "
							+ e.getMessage());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			throw new RequestException("receiveResponse", "Generic Exception", RequestException.stackTraceToString(e), 9, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ERROR: Inet::QhInetInit: IOException");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		// An empty 200 body is only logged; the caller still gets a KeyValue whose key is an empty
		// string, not null.
		if (response.length() == 0) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::receiveResponse: Served returned null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (DebugFlags.debugEnabled && true == DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("Inet::receiveResponse: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// key carries the concatenated body and value the header read above.
		retVal.key = response;

		return retVal;
	}

	/**
	 * Releases whatever the last exchange left open; exceptions are logged when debugging is on
	 * and never reach the caller.
	 */
	public void close() {
		try {
			if (outputStream != null) {
				outputStream.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		} catch (IOException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::deInitInet: IOException while closing sockets : "
							+ e.getMessage());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ERROR: Inet::deInitInet: Exception while closing sockets : "
							+ e.getMessage());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
