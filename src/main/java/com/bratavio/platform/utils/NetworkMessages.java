/*
 * Maps a numeric network condition code to a string resource id, and holds a fixed list of
 * directory names.
 */
package com.bratavio.platform.utils;

import com.bratavio.platform.AnalyticsStrings;

public class NetworkMessages {
	
	public static String[] hiddenDirectories =new String[]{".QhDvTemp",".QhDvSecure",".QH_VAULT_TEMP","qhScTemp",".QHVault",".AntiTheft",".Anti-Theft",".Vault",".AppAccess",".Device",".QH_QUARANTINED"};
	
	
	/**
	 * Codes 3 and 4 share one resource; any other code, including zero or negatives, gets the same
	 * resource as code 1.
	 */
	public static int getNetworkMessage(int networkCode) {
		int resourceId=AnalyticsStrings.msg_network_unavailable;
		switch (networkCode) {
			case 1:
				resourceId=AnalyticsStrings.msg_network_unavailable;
				break;
			case 2:
				resourceId=AnalyticsStrings.msg_wifi_unavailable;
				break;	
			case 3:
				resourceId=AnalyticsStrings.phone_msg_updt_network_none_desc;
				break;
			case 4:
				resourceId=AnalyticsStrings.phone_msg_updt_network_none_desc;
				break;
		}
		return resourceId;
	}

}
