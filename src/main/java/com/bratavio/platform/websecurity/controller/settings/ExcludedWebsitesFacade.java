/*
 * Manages excluded websites by delegating to ParentalControlFacade with the list flag always true,
 * so add, clear and read all act on the same list.
 */
package com.bratavio.platform.websecurity.controller.settings;

import com.bratavio.platform.websecurity.controller.WebSecurityEngineHelper;
import com.bratavio.platform.websecurity.controller.parentalcontrol.ParentalControlFacade;

public class ExcludedWebsitesFacade
{

	public static boolean addExcludedWebsite(String excludeSite)
	{
		boolean status = ParentalControlFacade.addExcludedSite(true, excludeSite);
		// The follow-up call only logs, and it runs only when the add succeeded.
		if (true == status)
		{
			WebSecurityEngineHelper.updateExcludedWebsites2();
		}

		return status;
	}
	
	public static void clearExcludedWebsites()
	{
		ParentalControlFacade.deleteAllUrls(true);
		
	}
	
	public static String[] getExcludedWebsites()
	{
		return ParentalControlFacade.getUrlList(true);
	}
	
	

}
