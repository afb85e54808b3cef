/*
 * Pass-throughs to BlockWebsiteManager's URL list calls. The boolean picks which list is used, and
 * each result is returned unchanged.
 */
package com.bratavio.platform.websecurity.controller.parentalcontrol;

import com.bratavio.sdk.webblock.BlockWebsiteManager;

public class ParentalControlFacade
{
	public static boolean deleteAllUrls(boolean whiteList) 
	{
		return BlockWebsiteManager.deleteAllUrl(whiteList);
	}
	
	
	public static String[] getUrlList(boolean whiteList)
	{
		return BlockWebsiteManager.getUrlList(whiteList);
	}

	public static boolean addExcludedSite(boolean status,String url) 
	{
		return BlockWebsiteManager.addUrl(status,url);
	}
	
}
