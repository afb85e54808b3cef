/*
 * Static wrapper around the AppsFlyer SDK that keeps no state of its own. init sets the SDK key
 * and starts tracking, so it belongs before the track methods. Each track method builds a small
 * string-keyed map and sends it with the application context under a fixed event name.
 */
package com.bratavio.platform.analytics;

import com.appsflyer.AppsFlyerLib;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker 
{
	public static void init()
	{
		// The developer key comes from a string resource, and it is set before sendTracking so
		// that the start call runs with a key.
		AppsFlyerLib.setAppsFlyerKey(ResourceUtils.getString(AnalyticsStrings.appsflyer_dev_key));
		AppsFlyerLib.sendTracking(ApplicationManager.getAppContext());
	}

    public static void trackPurchase(String contentType,String contentId)
    {
    	Map<String, Object> logs = new HashMap<String, Object>();
        logs.put("af_content_type", contentType);
        logs.put("af_content_id", contentId);
        // The fixed message tags every call as a premium purchase; only the caller's type and id
        // vary.
        logs.put("event_param_msg", "Premium Purchased");
		AppsFlyerLib.trackEvent(ApplicationManager.getAppContext(), "af_purchase", logs);
    }
	
	public static void trackInsurancePurchase()
	{
		Map<String, Object> logs = new HashMap<String, Object>();
        logs.put("af_content_type", "purchase_insurance");
        logs.put("event_param_msg", "Insurance Purchased");
		// Both purchase methods report "af_purchase" and differ only by af_content_type and the
		// message.
		AppsFlyerLib.trackEvent(ApplicationManager.getAppContext(), "af_purchase", logs);
	}
    
	public static void trackEvent(String category, String message)
	{
		Map<String, Object> logs = new HashMap<String, Object>();
		logs.put("af_content_type", category);
		logs.put("event_param_msg", message);
		// Generic events all share the "event_action" name, and the caller's category goes into
		// af_content_type.
		AppsFlyerLib.trackEvent(ApplicationManager.getAppContext(),"event_action", logs);
	} 
    
	public static void trackShare(String message){
		Map<String, Object> logs = new HashMap<String, Object>();
        logs.put("af_description", message);
		AppsFlyerLib.trackEvent(ApplicationManager.getAppContext(), "af_share", logs);
	}
	
}
