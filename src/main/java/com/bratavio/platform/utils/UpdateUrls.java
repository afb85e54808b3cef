package com.bratavio.platform.utils;

public class UpdateUrls extends AppInfo2
{
	private String[] urls;

	/**
	 * The array reference is stored as given, not copied, so later changes by the caller show
	 * through getUrls.
	 */
	public UpdateUrls(AppInfo2 object, String[] urlList)
	{
		super(object);
		urls = urlList;
	}

	public String[] getUrls()
	{
		return urls;
	}
}
