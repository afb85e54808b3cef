/*
 * Plain data holder for the outcome of a purchase: id, date, chosen scheme, token, user id, result
 * and vendor type. It can be filled through the five-argument constructor or field by field
 * through setters.
 */
package com.bratavio.sdk.premium;

public class PurchaseResponse {

	private String mPurchaseId;
	private long mPurchaseDate;
	private String mSelectedScheme;
	private String mToken;
	private String mUserId;
	private PurchaseResult mPurchaseResult;
	/**
	 * Numeric VendorType code; stays 0 until setVendorType is called.
	 */
	private int mVendorType;

	public PurchaseResponse() {
	}

	/**
	 * Leaves mPurchaseResult null and mVendorType 0, so those two must be set separately.
	 */
	public PurchaseResponse(final String purchaseId, final long purchaseDate,
			final String selectedScheme, final String token, final String userId) {
		mPurchaseId = purchaseId;
		mPurchaseDate = purchaseDate;
		mSelectedScheme = selectedScheme;
		mToken = token;
		mUserId = userId;
	}

	public String getPurchaseId() {
		return mPurchaseId;
	}

	public void setPurchaseId(String purchaseId) {
		mPurchaseId = purchaseId;
	}

	public long getPurchaseDate() {
		return mPurchaseDate;
	}

	public void setPurchaseDate(long purchaseDate) {
		mPurchaseDate = purchaseDate;
	}

	public String getSelectedScheme() {
		return mSelectedScheme;
	}

	public void setSelectedScheme(String selectedScheme) {
		mSelectedScheme = selectedScheme;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	/**
	 * User id and vendor type have setters but no getters, so their values show up only in
	 * toString.
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	public PurchaseResult getPurchaseResult() {
		return mPurchaseResult;
	}

	public void setPurchaseResult(PurchaseResult mPurchaseResult) {
		this.mPurchaseResult = mPurchaseResult;
	}

	public void setVendorType(int vendorType) {
		mVendorType = vendorType;
	}

	/**
	 * Writes out every field, string fields in single quotes and null fields as null.
	 */
	@Override
	public String toString() {
		return "PurchaseResponse{" +
				"mPurchaseId='" + mPurchaseId + '\'' +
				", mPurchaseDate=" + mPurchaseDate +
				", mSelectedScheme='" + mSelectedScheme + '\'' +
				", mToken='" + mToken + '\'' +
				", mUserId='" + mUserId + '\'' +
				", mVendorType=" + mVendorType +
				", mPurchaseResult=" + mPurchaseResult +
				'}';
	}
}
