/*
 * Routes in-app billing calls to a single PaymentVendor chosen at construction from a vendor id.
 * Each public method fetches that vendor and throws an Exception when the id matched no known
 * vendor; otherwise it delegates, passing the stored context. The initialized flag is set false in
 * the constructor and forwarded as it stands to processPurchaseResult and getPurchaseHistory.
 */
package com.bratavio.sdk.premium;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.premium.fortumo.FortumoVendor;
import com.bratavio.sdk.premium.billing.GooglePlayVendor;

import java.util.List;

// Common API for all vendors
public class BillingManager {

	private Context context;
	private boolean initialized;
	private PaymentVendor vendor;
	/**
	 * Calling createVendor before context is assigned works because createVendor never reads the
	 * context field.
	 */
	public BillingManager(Context context, int vendorId) {
		this.vendor = createVendor(vendorId);
		this.context = context;
		initialized = false;
	}

	public void purchase(SchemeDetails details, PurchaseCallback callback) throws Exception
	{
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			LogHelper.log("INAPP", Log.WARN, "Vendor of type " + details.getVendorType() + " not found.");
			throw new Exception("Vendor not found.");	
		}
		vendor.purchase(context, details,callback);
	}
	
	private PaymentVendor getVendor()
	{	
		return vendor;		
	}

	/**
	 * Compares vendorId with the Google Play and Fortumo codes; any other id yields null, after
	 * which every public call on this manager throws.
	 */
	private PaymentVendor createVendor(int vendorId) 
	{
		PaymentVendor vendor = null;
		if( VendorType.GOOGLE_PLAY.getCode() == (vendorId)) {
			LogHelper.log("INAPP", 1, "Adding vendor google play.");
			vendor = new GooglePlayVendor();
		}
		else if( VendorType.FORTUMO.getCode() == (vendorId))
		{
			LogHelper.log("INAPP", 1, "Adding vendor fortumo.");
			vendor = new FortumoVendor();	
		}
		return vendor;
	}
	
	/**
	 * Rejects a null or empty product list before the vendor check, so that case reports invalid
	 * product details even when no vendor exists.
	 */
	public List<SchemeDetails> getSchemeDetails(List<ProductDetails> details) throws Exception
	{		 
		if( details == null || details.size() <= 0 )
		{
			LogHelper.log("INAPP", Log.WARN, "Invalid product details received from registration server.");
			throw new Exception("Invalid product details.");
		}
		
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			LogHelper.log("INAPP", Log.WARN, "Vendor not found.");
			throw new Exception("Vendor not found.");
		}
		
		return vendor.getSchemeDetails(context, details);		
	}

	/**
	 * Forwards the activity result codes and data so the vendor can turn them into a
	 * PurchaseResponse.
	 */
	public PurchaseResponse handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {

		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			LogHelper.log("INAPP", 1, "Vendor not found");
			throw new Exception("Vendor not found.");
		}
		return vendor.processPurchaseResult(context, requestCode, resultCode, data, initialized);		
	}

	/**
	 * Like release below, only checks for a vendor and delegates with the stored context.
	 */
	public void init() throws Exception {
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			throw new Exception("Failed to init Vendor");
		}

		vendor.init(context);
	}

	public void release() throws Exception
	{
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			throw new Exception("Failed to deinit vendor.");
		}
		vendor.release(context);
	}

	public boolean isAvailable() throws Exception {
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			throw new Exception("Vendor of  not found.");
		}
		return vendor.isAvailable();
	}

	public List<PurchaseResponse> getPurchases() throws Exception {
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			throw new Exception("Vendor of  not found.");
		}
		return vendor.getPurchaseHistory(initialized);
	}
	public boolean isPurchased(String productId) throws Exception {
		PaymentVendor vendor = getVendor();
		if( vendor == null ) {
			throw new Exception("Vendor of  not found.");
		}
		return vendor.isPurchased(productId);
	}
}
