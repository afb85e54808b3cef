/*
 * Validates product and renewal keys against LicenseManager, throwing ErrorCodeException with a
 * localized message on the first failed rule, and holds helpers that start background threads,
 * convert premium options into product details and walk purchases through a billing session. The
 * validators return nothing on success, so a normal return means acceptance.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.info.PremiumOption;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.utils.ErrorCode;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.sdk.premium.BillingManager;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.PurchaseResponse;

import java.util.ArrayList;
import java.util.List;

public class LicenseValidator 
{
	public static void checkProductKey(String productKey, int productMode) 
	{
		LicenseManager licManager = LicenseManager.getInstance();
		
		// The product key must not be empty
		if (productKey == null || productKey.trim().length() <= 0)			
		{
			throw new ErrorCodeException(
					ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_product_key_empty), 
					ErrorCode.PRODUCT_KEY);
		}
		
		if (!licManager.isValidProductKey(productKey, productMode))
		{
			throw new ErrorCodeException(
					ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_invalid_product_key), 
					ErrorCode.PRODUCT_KEY);
		}
	}

	/**
	 * Returns false only when renewal is enabled and the product key is neither type 1 nor type 3;
	 * with renewal disabled every key passes.
	 */
	private static boolean isValidRenewalKey(String productKey)
	{
		boolean isApplicable = true;
		
		LicenseManager licManager = LicenseManager.getInstance();
		
		if (licManager.isRenewalEnabled()
				&& !licManager.isValidKeyType(productKey, 1)
				&& !licManager.isValidKeyType(productKey, 3))
		{
			isApplicable = false;
		}
		return isApplicable;
	}

	/**
	 * Rules run in a fixed order and the first failure throws with RENEWAL_KEY: applicability of
	 * the product key, non-empty renewal key, valid renewal key, then matching key types.
	 */
	public static void checkRenewalKey(String productKey, String renewalKey, int productMode) 
	{
		LicenseManager licManager = LicenseManager.getInstance();
		
		// Check if renewal is applicable for the product key
		if(!isValidRenewalKey(productKey))
		{
			throw new ErrorCodeException(
					ApplicationManager.getInstance().getContext().getString(
						StringResources.phone_msg_lic_renewal_not_applicable), 
						ErrorCode.RENEWAL_KEY);
		}
		
		// Unlike the product key, the renewal key is neither null-checked nor trimmed, so callers
		// must pass a non-null string, and a run of spaces passes this step.
		if (renewalKey.length() <= 0) 	// If no Renewal key are entered then signal it
		{
			throw new ErrorCodeException(
					ApplicationManager.getInstance().getContext().getString(
							StringResources.phone_msg_lic_renewal_key_empty), 
							ErrorCode.RENEWAL_KEY);
		}
		
		if (!licManager.isValidProductKey(renewalKey, productMode))
		{
			throw new ErrorCodeException(
					ApplicationManager.getInstance().getContext().getString(
							StringResources.phone_msg_lic_invalid_renewal_key), 
							ErrorCode.RENEWAL_KEY);
		}
		
		if(licManager.isRenewalEnabled())
		{
			// With renewal enabled the renewal key must share the product key's type; e.g. a type
			// 3 product key with a type 1 renewal key is rejected.
			int keyType = licManager.getKeyType(productKey);
			if(!licManager.isValidKeyType(renewalKey,keyType))
			{
				throw new ErrorCodeException(
						ApplicationManager.getInstance().getContext().getString(
								StringResources.phone_msg_lic_invalid_renewal_key), 
								ErrorCode.RENEWAL_KEY);
			}
		}
	}
	
	/**
	 * Each call starts a new thread and returns at once; nothing stops two from running together.
	 */
	public static void startUpdateThread()
	{
		new Thread(new BuildVersionUpdater()).start();
	}
	
	public static void startSyncThread()
	{
		new Thread(new OsVersionUpdater2()).start();
	}
	
	public static void startReportThread()
	{
		new Thread(new VirusDbUpdateTask()).start();
	}
	
	/**
	 * Null input gives null rather than an empty list; each option becomes one ProductDetails,
	 * with the price taken from getAppSecret and validity days from the renewal duration.
	 */
	static List<ProductDetails> convertItems(List<PremiumOption> records)
	{
		List<ProductDetails> items = null;
		
		if (records != null)
		{
			items = new ArrayList<ProductDetails>(records.size());
			
			for (PremiumOption itemDetails : records)
			{
				ProductDetails item = new ProductDetails();
				item.setProductId(itemDetails.getOptionId());
				item.setProductName(itemDetails.getShortDescription());
				item.setDescription(itemDetails.getLongDescription());
				item.setPrice(itemDetails.getAppSecret());
				item.setValidityDays(itemDetails.getRenewalDuration());
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Returns false only when fetching purchases throws; a null list yields true, and a failure on
	 * one item is logged while the loop goes on.
	 */
	static boolean consumeItems(BillingManager session)
	{
		boolean success = true;
		

		try
		{
			List<PurchaseResponse> purchaseList = session.getPurchases();
			
			if (purchaseList != null)
			{
				for (PurchaseResponse item: purchaseList)
				{
					try
					{
						boolean result = session.isPurchased(item.getToken());
						LogHelper.log("LICENSE_MANAGER", 5, "Consumed item : " + item.getSelectedScheme() + " : " + result);
					}
					catch (Exception e)
					{
						LogHelper.logException("LICENSE_MANAGER", 5, "Failed to consume item : " + item.getSelectedScheme(), e);
					}
				}
			}
		}
		catch (Exception e)
		{
			success = false;
			LogHelper.logException("LICENSE_MANAGER", 5, "Failed to Fetch items", e);
		}
		
		return success;
		
	}
}
