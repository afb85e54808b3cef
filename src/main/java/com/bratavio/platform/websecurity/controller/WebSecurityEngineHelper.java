/*
 * Static wrappers around BlockWebsiteManager that log each call. They offer a readiness check, a
 * category fetch, a cache reset and a rule clear; the last two work by sending a numeric action
 * code. logOnFailure writes its message at level 5 only when the given status is false.
 */
package com.bratavio.platform.websecurity.controller;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.webblock.BlockWebsiteManager;
import com.bratavio.websec.WSActionId;
import com.bratavio.websec.WSCategory;

public class WebSecurityEngineHelper 
{

	public static boolean isEnabled()
	{
		return BlockWebsiteManager.isInitComplete();
	}
	
	// Only logs the request; no engine call is made here.
	public static void updateExcludedWebsites2 () 
	{
		String methodName = "updateExcludedWebsites()";
		LogHelper.log("WEB SECURITY", 3, "WebSecurityEngineHelper : " + methodName);
	}
	
	public static WSCategory[] getCategories2 (boolean getDefaultCategories) 
	{
		String methodName = "getCategories()";
		LogHelper.log("WEB SECURITY", 3, "WebSecurityEngineHelper : " + methodName);
		
		WSCategory ws[] = BlockWebsiteManager.getCategoriesList(getDefaultCategories);
		
		return ws;
	}
	 
	public static void logOnFailure(boolean status, String message)
	{
		if( false == status )
		{
			LogHelper.log("WEB SECURITY", 5, message);	
		}	
	}
	
	public static boolean resetCache2()
	{
		String methodName = "resetCache()";
		LogHelper.log("WEB SECURITY", 1, "WebSecurityEngineHelper : " + methodName);
		
		WSActionId wsActionId = new WSActionId();
		// The code is set on the action object before executeOperation reads it, and the engine's
		// boolean result is returned as is.
		wsActionId.wsActionId = 2;
		boolean status = BlockWebsiteManager.executeOperation(wsActionId);
		
		return status;
	}
	
	public static void clearRules() 
	{
		WSActionId wsActionId = new WSActionId();
		wsActionId.wsActionId = 3;
		// Same action pattern with code 3, but the engine's result is discarded, so callers get no
		// status back.
		BlockWebsiteManager.executeOperation(wsActionId);
	}
	
}
