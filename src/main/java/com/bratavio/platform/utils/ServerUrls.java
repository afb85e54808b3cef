/*
 * Builds server URLs by making a fresh LinkInfo from getBaseUrl and asking it for an entry by
 * numeric id and name. GetUrl and GetMiscUrl are separate lookups. Several getters pick the entry
 * from FeatureFlags, checking isFdnGpe before the other flags, so isFdnGpe wins when more than one
 * flag is set. Some of them return null when no flag matches. Nothing is cached, so every call
 * repeats the LinkInfo construction.
 */
package com.bratavio.platform.utils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.miscapi.LinkInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;

public class ServerUrls
{
	/**
	 * Uses the misc lookup with id 5; getPiracyCheckUrl uses id 5 through GetUrl instead.
	 */
	public static final String getAtBackupUrl()
	{
		LinkInfo linkInfo = new LinkInfo(getBaseUrl());
		return linkInfo.GetMiscUrl(5, "ATBackup");
	}

	/**
	 * Despite the name, this returns a path inside the app's internal storage for "engine", and
	 * every getter passes that path to LinkInfo.
	 */
	public static final String getBaseUrl()
	{
		return StorageUtils.getInternalFilePath(
				ApplicationManager.getAppContext(),
				"engine");
	}

	/**
	 * Returns the whole array LinkInfo gives for updates, not a single entry.
	 */
	public static final String[] getUpdateUrls()
	{
		return (new LinkInfo(getBaseUrl())).GetUpdateUrl();
	}

	public static final String getActivateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		String url = linkinfo.GetUrl(1, "Activate");
		return url;
	}
	
	public static final String getReactivateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		String url = linkinfo.GetUrl(49, "Reactivate");
		return url;
	}

	public static final String getDeactivateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(2, "Deactivate");
	}

	public static final String getRenewalUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(3, "Renewal");
	}

	public static final String getPiracyCheckUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(5, "PiracyCheck");
	}

	public static final String getSupportEmailUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(6, "SupportEmail");
	}

	public static final String getFaqUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(7, "FAQ");
	}

	public static final String getSubmitTicketUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(8, "SubmitTicket");
	}

	public static final String getRenewSiteUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(11, "RenewSite");
	}

	public static final String getBuyNowUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(50, "BuyNow");
	}

	/**
	 * With isFdnGpe the result is id 28. Otherwise, with isAdvanceFdn, it delegates to
	 * getFdnUpdateLicenseUrl (id 34), which builds its own LinkInfo, so the local one goes unused
	 * on that path. With neither flag the result is id 10.
	 */
	public static final String getLicenseUpdateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		if (FeatureFlags.isFdnGpe())
		{
			return linkinfo.GetUrl(28, "MarketUpdateLicense");
		} else if (FeatureFlags.isAdvanceFdn())
		{
			return getFdnUpdateLicenseUrl();
		} else
		{
			return linkinfo.GetUrl(10, "UpdateLicense");
		}
	}

	public static final String getCheckUidUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(12, "CheckUID");
	}

	public static final String getMarketActivateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(13, "MarketActivate");
	}

	/**
	 * Returns null when neither isFdnGpe nor isAdvancePaid is set, so callers must handle null;
	 * for example, a build with only isAdvanceFdn gets null here.
	 */
	public static final String getCheckRenewalUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		if (FeatureFlags.isFdnGpe())
		{
			return linkinfo.GetUrl(14, "CheckRenewal");
		} else if(FeatureFlags.isAdvancePaid()){
			return linkinfo.GetUrl(37, "PaidRenewalOption");
		}
	
		return null;

	}

	/**
	 * Like getCheckRenewalUrl, this returns null unless isFdnGpe or isAdvancePaid is set. The
	 * other Market getters, such as getMarketActivateUrl, check no flag.
	 */
	public static final String getMarketRenewalUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		if (FeatureFlags.isFdnGpe())
		{
			return linkinfo.GetUrl(15, "MarketRenewal");
		} else if(FeatureFlags.isAdvancePaid()){
			return linkinfo.GetUrl(36, "PaidRenewal");
		}
		
		return null;

	}

	public static final String getMarketDeactivateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(16, "MarketDeactivate");
	}

	public static final String getMarketPiracyCheckUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(17, "MarketPiracyCheck");
	}

	public static final String getBackupUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(18, "Backup");
	}

	/**
	 * Each branch looks up its URL twice, once for the log line and once for the result. Both
	 * calls use the same id and name, so they should agree. A build with isFdnGpe and isFdn both
	 * set takes id 21.
	 */
	public static final String getEmailUpdateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		String url;
		if (FeatureFlags.isFdnGpe())
		{
			LogHelper.log("LOGGER", 1,
					"getEmailUpdationUrl: UPDATE_USER_DETAILS_MARKET url = "
							+ linkinfo.GetUrl(21, "MarketUpdateUserDetails"));
			url = linkinfo.GetUrl(21, "MarketUpdateUserDetails");
		} else if (FeatureFlags.isFdn())
		{
			LogHelper.log("LOGGER", 1,
					"getEmailUpdationUrl: UPDATE_USER_DETAILS_FOR_FDN url = " + linkinfo.GetUrl(26, "FDNUpdateUserDetails"));
			url = linkinfo.GetUrl(26, "FDNUpdateUserDetails");
		} else
		{
			LogHelper.log("LOGGER", 1,
					"getEmailUpdationUrl: UPDATE_USER_DETAILS_NORMAL url = " + linkinfo.GetUrl(19, "UpdateUserDetails"));
			url = linkinfo.GetUrl(19, "UpdateUserDetails");
		}
		return url;
	}

	/**
	 * The isFdn branch returns the same id 44 entry as getReferFriendUrl.
	 */
	public static final String getUpdateOfferUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		if (FeatureFlags.isFdnGpe())
		{
			return linkinfo.GetUrl(22, "MarketUpdateOffer");
		} else if (FeatureFlags.isFdn())
		{
			return linkinfo.GetUrl(44, "ReferFriend");
		}else{
			return linkinfo.GetUrl(20, "UpdateOffer");
		}
	}

	/**
	 * Gives the same result as getEmailUpdateUrl, including its flag-based choice.
	 */
	public static final String getUserDetailsUrl()
	{
		return getEmailUpdateUrl();
	}

	public static final String getMobCloudUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(2, "MobCloud");
	}

	public static final String getTrToRegUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(23, "TrToRegPhp");
	}

	public static final String getCheckFdnUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(24, "CheckFDN");
	}

	public static final String getActivateFdnUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(25, "ActivateFDN");
	}

	/**
	 * A second alias of getEmailUpdateUrl; all three return the same URL.
	 */
	public static final String getUserDetailsEmailUrl()
	{
		return getEmailUpdateUrl();
	}

	public static final String getCheckPkUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(27, "CheckPK");
	}

	public static final String getUploadContactsUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(4, "UploadContacts");
	}

	public static final String getMarketBkpOptionUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(29, "MarketBkpOption");
	}

	public static final String getMarketBkpUpdateUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(30, "MarketBkpUpdate");
	}

	public static final String getPremiumOptionsUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());

		LogHelper.log("PLAY STORE", 1,
				"getPremiumOptionsUrl 32 : PremiumOption");

		return linkinfo.GetUrl(32, "PremiumOption");
	}

	public static final String getPremiumRestoreUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(33, "PremiumRestore");
	}

	/**
	 * Also reached through getLicenseUpdateUrl when isAdvanceFdn is set and isFdnGpe is not.
	 */
	public static final String getFdnUpdateLicenseUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(34, "FDNUpdateLicense");
	}

	public static final String getFdnPiracyCheckUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(35, "FDNPiracyCheck");
	}

	public static final String getPremiumPurchaseUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(31, "PremiumPurchase");
	}

	public static final String getCancelPurchaseUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(40, "CancelPurchase");
	}

	/**
	 * Misc id 6; GetUrl id 6 is the separate SupportEmail entry.
	 */
	public static final String getCsServerUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(6, "CSServerUrl");
	}

	public static final String getEmailUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(39, "GetEmail");
	}

	public static final String getAllPurchasesUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(38, "GetAllPurchases");
	}

	public static final String getUnlockLinkUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(41, "UnlockLink");
	}

	public static final String getPurchaseBackupUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(42, "PurchaseBackup");
	}
	
	public static String getPurchaseBackupIndiaUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(47, "PurchaseBackupIndia");
	}
	
	public static String getPremiumWithKeyUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(45, "PremiumWithKey");
	}
	
	public static String getActivateInsuranceUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(43, "ActivateInsurance");
	}
	
	public static String getReferFriendUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(44, "ReferFriend");
	}
	
	public static String getInsuranceKeyCheckUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(46, "InsuranceKeyCheck");
	}
	
	public static String getUploadInvoiceUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetUrl(48, "UploadInvoice");
	}
	
	public static String getCheckAppUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(9, "CheckApp");
	}

	public static String getUploadAppUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(10, "UploadApp");
	}
	
	/**
	 * Misc ids 7 and 8 cover the UrlCat pair, while the GetUrl ids 7 and 8 are FAQ and
	 * SubmitTicket.
	 */
	public static final String getUrlCatBinUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(7, "UrlCatBin");
	}

	public static final String getUrlCatAlternateServerUrl()
	{
		LinkInfo linkinfo = new LinkInfo(getBaseUrl());
		return linkinfo.GetMiscUrl(8, "UrlCatAlternateServer");
	}
}
