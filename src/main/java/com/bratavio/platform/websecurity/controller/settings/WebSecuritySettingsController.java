/*
 * Static entry points that read or change web-security settings and keep the engine, promo alarms,
 * dashboard card and service state in step. Each setter stores the value through
 * WebSecuritySettings, applies it to BlockWebsiteManager and adjusts promo cards. It calls
 * enableDisableWebSecurityService2 last, after the new value is stored. The duration argument is
 * not read, and the one-argument overloads pass 0.
 */
package com.bratavio.platform.websecurity.controller.settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.websecurity.controller.WebSecurityController;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

public class WebSecuritySettingsController
{
	public static void setBrowsingAndPhishingProtection( boolean enabled, int duration )
	{
		WebSecuritySettings.getInstance().setBrowsingProtectionEnabled(enabled);
		// Unlike the engine call inside setBrowsingProtectionEnabled, an exception here is not
		// caught. It propagates before the alarm and service steps run.
		BlockWebsiteManager.setBrowsingAndPhishingProtection( enabled );

		//Phishing protection promo card
		if (!enabled) 
		{
			LogHelper.log("WEB SECURITY", 1, "WebSecuritySettingsController : setEnableBrowsingAndPhishingProtection() : User has disabled Browsing and Phishing Protection. Start Timer of 15 days and 9 a.m.");
			WebSecurityController.setPromoCardAlarm2();
		}
		// if User enables Browsing Protection , cancel any phishing protection promo card timer
		if (enabled) {
			WebSecurityController.cancelAlarm();

		}

		WebSecurityController.enableDisableWebSecurityService2();
	}
	
	public static boolean isBrowsingAndPhishingProtection() 
	{
		return WebSecuritySettings.getInstance().isBrowsingProtectionEnabled();
	}
	
	public static void setBrowsingAndPhishingProtection( boolean enable ) 
	{
		setBrowsingAndPhishingProtection( enable, 0 );
	}

	public static void setParentalControl( boolean enabled, int duration )
	{
		WebSecuritySettings.getInstance().setWebSecurityEnabled(enabled);
		BlockWebsiteManager.setParentalControlEnabled( enabled );

		if( enabled )
		{
			WebSecurityController.removeParentalControlCard();
		}

		// This event is sent on every change, whether enabling or disabling.
		ApplicationManager.getInstance().notifyEvent(39,
							     WebSecurityUtil.getWebSecurityDashboardCard(),
							     98);

		WebSecurityController.enableDisableWebSecurityService2();
	}
	
	public static boolean isParentalControl() 
	{
		return WebSecuritySettings.getInstance().isWebSecurityEnabled();
	}

	public static void setParentalControl( boolean enable ) 
	{
		setParentalControl( enable, 0 );
	}

	public static boolean isResetToDefaultCategories() 
	{
		return WebSecuritySettings.getInstance().isDefaultCategorySet();
	}
	
	public static void setResetToDefaultCategories( boolean resetToDefault ) 
	{
		// getParentalControlItems and collectBlockedCategoryIds read this flag on each call, so
		// their next fetch uses the new choice.
		WebSecuritySettings.getInstance().setDefaultCategorySet(resetToDefault);
		WebSecurityController.clearLastUrls2();
	}
}
