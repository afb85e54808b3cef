package com.bratavio.urlcategory;

import android.content.Context;

/**
 * Settings of the URL-category engine, set once by UrlCatEngine: the app context, the user agent
 * sent to the category servers, the server links (misc link ids 7 and 8), the address in use and
 * whether the category lookup is enabled.
 */
public class UrlCategoryConfig {
	private static UrlCategoryConfig instance;

	private Context context;
	private String userAgent;
	private String apiKey;
	private String serverAddress;
	private String[] urlList;
	private boolean enabled;

	private UrlCategoryConfig() {
	}

	public static synchronized UrlCategoryConfig getInstance() {
		if (instance == null) {
			instance = new UrlCategoryConfig();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String[] getUrlList() {
		return urlList;
	}

	public void setUrlList(String[] urlList) {
		this.urlList = urlList;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
