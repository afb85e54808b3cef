package com.bratavio.platform.websecurity.controller.parentalcontrol;

import com.bratavio.sdk.webblock.BlockWebsiteManager;

/**
 * Thin pass-throughs to BlockWebsiteManager; each returns the engine's result unchanged.
 */
public class ParentalControlFacade
{
	public static boolean applyParentalControlState(boolean status) 
	{
		return BlockWebsiteManager.deleteAllUrl(status);
	}
	
	
	public static String[] getBlockedCategoryIds(boolean status)
	{
		return BlockWebsiteManager.getUrlList(status);
	}

	public static boolean addExcludedSite(boolean status,String url) 
	{
		return BlockWebsiteManager.addUrl(status,url);
	}
	
}
