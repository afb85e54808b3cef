package com.bratavio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.network.exception.TimeoutException;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.urlcategory.StringUtils;
import com.bratavio.urlcategory.UrlCategoryConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so primaryFailed is shared by every caller and thread.
 */
public class CommunicationManager {

	/**
	 * Set only when post returns null without throwing. Exceptions leave it unchanged.
	 */
	private static boolean primaryFailed = false;

	/**
	 * Construct the HTTP headers of the HTTP request.
	 * 
	 * @return http headers.
	 */
	private static Map<String, String> buildHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ContentEncoding", "application/json"); 
		headers.put("Content-Type", "application/x-www-form-urlencoded"); 
		
		return headers;
	}

	/**
	 * @param serverAddress
	 *            the server address
	 * @param request
	 *            the request
	 * @return response
	 */
	public static String postToServer(String serverAddress, String request) {

		if (StringUtils.isBlank(serverAddress)) {
			LogHelper.log(
					"WEBURLCATLIB", 1,
					"CommunicationManager : Invalid server address.");

			return null;
		}

		LogHelper.log(
				"WEBURLCATLIB", 1,
				"CommunicationManager :  request =" + request + " serverAddress="
						+ serverAddress);

		String response = null;

		HttpClient2 client = new HttpClient2(10000, 1);
		try {

			response = client.post(serverAddress, buildHeaders(), request);
			if (response == null) {
				primaryFailed = true;
			}

		} catch (com.bratavio.lib.network.exception.ServiceException qhNetworkUnavailableException) {

			LogHelper.log(
					"WEBURLCATLIB", 1,
					"CommunicationManager : " + "QhNetworkUnavailableException",
					qhNetworkUnavailableException);
			return null;
			
		} catch (TimeoutException timeoutException) {
			
			LogHelper.log(
					"WEBURLCATLIB", 1,
					"CommunicationManager : " + "Unable to communicate to Acme server",
					timeoutException);
			return null;
		} catch (NetworkException qhCommunicationException) {
			LogHelper.log(
					"WEBURLCATLIB", 1,
					"CommunicationManager : " + "QhCommunicationException",
					qhCommunicationException);
			return null;
		} catch (Exception exception) {
			LogHelper.log(
					"WEBURLCATLIB", 1,
					"CommunicationManager : " + "General exception", exception);
		}

		// After the general exception branch this is still null.
		return response;
	}

	/**
	 * Post request to secondary servers.
	 * 
	 * @param request
	 *            The request to be posted.
	 * 
	 * @return The response or null.
	 */
	private static String postToSecondaryServers(String request) {

		// Cleared before the secondary calls, which can set it again through postToServer.
		primaryFailed = false;
		UrlCategoryConfig.getInstance().setEnabled(false);
		String[] servers = UrlCategoryConfig.getInstance().getUrlList();

		if (null != servers && servers.length > 0) {

			String response = null;
			// Index 0 is skipped. With a single entry no server is tried and null is returned.
			for (int i = 1; i < servers.length; i++) {
				String serv = servers[i];
				LogHelper.log(
						"WEBURLCATLIB", 1,
						"CommunicationManager : Try connecting secondary server : " + serv);

				response = postToServer(serv, request);

				if (null != response) {
					// The first server that answers is stored as the server address.
					UrlCategoryConfig.getInstance().setServerAddress(serv);
					LogHelper.log(
							"WEBURLCATLIB", 1,
							"CommunicationManager : Got valid response for secondary address: "
									+ serv);
					return response;
				}

			}

			return response;
		}

		return null;
	}

	/**
	 * @param jsonObject
	 *            the jsonObject
	 * @return response
	 * @throws NetworkUnavailableException
	 *             the NetworkUnavailableException
	 */
	public static String postRequest2(String jsonObject, String serverAddress, boolean isFailOverServerEnable)
			throws NetworkUnavailableException {
		String request = null;
		String response = null;

		boolean isNetworkAvailable = isNetworkAvailable();
		if (!isNetworkAvailable) {
			LogHelper.log(
					"WEBURLCATLIB", 1,
					"CommunicationManager : "
							+ "CommunicationManager : postRequest() : Network not available");
			throw new NetworkUnavailableException("Internet not available");
		}

		// jsonObject is URL-encoded and appended as the form field jsonRequest.
		try {
			request = "jsonRequest=" + URLEncoder.encode(jsonObject, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			request = "jsonRequest=" + jsonObject;
		}
		primaryFailed = false;
		response = postToServer(serverAddress, request);

		// Failover needs a null response and primaryFailed. The flag is cleared before the
		// primary post, so it reflects only this call.
		if (response == null && primaryFailed && isFailOverServerEnable) {
			response = postToSecondaryServers(request);
		}
		return response;
	}


	/**
	 * Check if network is available or not.
	 * 
	 * @return true on network available else false.
	 */
	public static boolean isNetworkAvailable() {

		boolean result = false;
		
		
		Context context = UrlCategoryConfig.getInstance().getContext();
		if (null == context) {
			result = false;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null == cm) {
				result = false;
			} else {

				NetworkInfo networkInfo = cm.getActiveNetworkInfo();

				if (null == networkInfo) {
					// There is no default network cannot connect to internet
					result = false;
				} else {

					// Also true while still connecting, so traffic may not flow yet.
					result = networkInfo.isConnectedOrConnecting();
				}
			}
		}
		
		return result;
	}
}
